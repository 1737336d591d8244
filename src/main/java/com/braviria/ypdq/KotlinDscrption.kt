package com.braviria.ypdq

/**
 * @ Description: 关于类，成员，静态
 */
fun main(args: Array<String>) {
    println(StaticFunClass.str)

    // Members of a companion object are reached through the class name, with no instance needed.
    println(NormalAndStaticFunClass.staticStr)//静态变量

    NormalAndStaticFunClass.testA()//calling a static function

    // This calls the no-argument overload of startActivity, which only prints.
    StaticFunClass.startActivity()//calling a static function

    print("asdasd")
}
