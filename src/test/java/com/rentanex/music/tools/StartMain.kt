package com.rentanex.music.tools

import com.rentanex.music.StartTest
import kotlin.system.exitProcess
import org.junit.runner.JUnitCore
import org.junit.runner.Request

/**
 * Starts the app the way it runs on these machines: MainActivity under Robolectric, pointed at the
 * stub server. StartTest#start saves target/screenshots/start.png and prints the texts on screen.
 * Run: mvn -q test-compile exec:exec@start
 */
object StartMain {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore().run(Request.method(StartTest::class.java, "start"))
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
