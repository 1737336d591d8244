package com.braviria.ypdq

class NormalAndStaticFunClass {

    companion object {

        /**
         * Being var, this value is shared by all callers and can be reassigned from anywhere.
         */
        var staticStr: String = "NormalAndStaticFunClass" //静态变量

        public fun testFun(){
            println("testFun")
        }

        fun testA() {
            println("testA")
        }

    }

    /**
     * Unlike the companion members, this needs an instance of the class.
     */
    fun testB() {
    }

}
