/*
 * Wraps one Android Context in a field that Java can read.
 */
package inject

import android.content.Context

class ContextHolder(@JvmField val context: Context)
