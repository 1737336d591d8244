/*
 * Companion members are called through the class name with no instance; testB needs an instance.
 */
package com.braviria.ypdq

class NormalAndStaticFunClass {

    companion object {

        var staticStr: String = "NormalAndStaticFunClass" //静态变量

        public fun testFun(){
            println("testFun")
        }

        fun testA() {
            println("testA")
        }

    }

    fun testB() {
    }

}
