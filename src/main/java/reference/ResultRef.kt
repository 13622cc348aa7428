/*
 * A mutable box whose value field any holder may read or replace.
 */
package reference

class ResultRef(@JvmField var value: Any?)
