/*
 * Reflective function objects that hold a receiver, an owner class and a method name. When one is
 * invoked as a Kotlin function of zero, one or two arguments, it finds that method and calls it on
 * the receiver. The subclasses only adapt the Function interfaces to call. The lookup uses only
 * name and argument count; arity, signature, flags and index are carried along.
 */
package AB

/**
 * A function reference bound to its receiver, as the compiler records one: arity, receiver, owner
 * class, name and JVM signature. Invoking it calls the named method on the receiver.
 */
open class BoundMethodReference(
    val arity: Int,
    val receiver: Any?,
    val owner: Class<*>,
    val name: String,
    val signature: String,
    val flags: Int,
) {
    /**
     * Searches only owner's declared methods, so inherited ones are never found. A method matches
     * if it has the exact name, or the name followed by the hyphen suffix Kotlin adds when it
     * mangles names, and the same parameter count. declaredMethods has no fixed order, so
     * overloads with equal counts may resolve either way. No match throws NoSuchElementException.
     */
    fun call(vararg arguments: Any?): Any? {
        val method =
            owner.declaredMethods.first { method ->
                (method.name == name || method.name.startsWith("$name-")) && method.parameterCount == arguments.size
            }
        // Allows private members to be called; otherwise a non-public target throws
        // IllegalAccessException.
        method.isAccessible = true
        // A null receiver works only for static methods. Exceptions thrown by the target arrive
        // wrapped in InvocationTargetException.
        return method.invoke(receiver, *arguments)
    }
}

class NullaryMethodReference(
    arity: Int, receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int, val index: Int,
) : BoundMethodReference(arity, receiver, owner, name, signature, flags), () -> Any? {
    /**
     * These three adapters pass their arguments straight to call, so the argument count picks the
     * overload.
     */
    override fun invoke(): Any? = call()
}

class UnaryMethodReference(
    arity: Int, receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int, val index: Int,
) : BoundMethodReference(arity, receiver, owner, name, signature, flags), (Any?) -> Any? {
    override fun invoke(argument: Any?): Any? = call(argument)
}

class BinaryMethodReference(
    arity: Int, receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int, val index: Int,
) : BoundMethodReference(arity, receiver, owner, name, signature, flags), (Any?, Any?) -> Any? {
    override fun invoke(first: Any?, second: Any?): Any? = call(first, second)
}
