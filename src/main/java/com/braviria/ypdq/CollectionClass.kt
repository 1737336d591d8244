/*
 * Prints a string array and a read-only list in several ways: for-in loops, forEach, destructured
 * withIndex, and forEach with a hand-kept counter.
 */
package com.braviria.ypdq

class CollectionClass {

    fun main(){
        var index = 0
        val languages = arrayOf("ad","fvd","3","true")

        for (lang in languages) {
            println(lang)
        }
        languages.forEach { item ->
            println(item)
        }

        val a=listOf("ad","1sed","4564")
        for (item in a) {
            println(item)
        }

        //表达式：变量名 to 值  等价于 Pair(变量名，值)
        for ((_,item) in a.withIndex()){
            println(item to String)
        }
        a.forEach {
            println("the element at $index is $it")
            // Runs after the print, so "ad" is reported at 0 and "4564" at 2.
            index++

        }
    }
}
