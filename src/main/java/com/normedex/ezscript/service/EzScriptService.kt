/*
 * A foreground service that receives a list of text lines in its start intent, splits it into a
 * variable section and a script section, and interprets the script forever on one worker thread.
 * For each line the worker builds a ScriptLine, which trims and classifies the text and extracts
 * its operands. Page-name, screen-size and rand() calls are then substituted, and the worker
 * dispatches on the line type: it sends key-code broadcasts, opens URIs, sleeps, assigns the ten
 * var and ten pos integer registers, or steers if/else and repeat blocks through a FlowState.
 * Register contents and pass counts are posted over EventBus as SessionToken messages.
 * onStartCommand must run initScript before startWorker, and it ends any earlier worker first. A
 * stop line or onDestroy clears running, which ends the loop.
 */
package com.normedex.ezscript.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.widget.Toast
import app.model.Credentials
import app.model.PlayerEvent
import app.model.SessionToken
import tracking.ActivityTracker
import com.normedex.lib.utils.Log
import kotlin.random.Random
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The worker thread writes the interpreter state below; only thread and running are volatile,
 * because the main thread changes them from onStartCommand and onDestroy.
 */
class EzScriptService : Service() {
    companion object {
        fun getTag() = TAG
        private const val TAG = "EzScriptService"

        /**
         * The same id creates the channel and builds the foreground notification in onCreate, so
         * the two always match.
         */
        private const val CHANNEL_ID = "9527"
        private const val CHANNEL_NAME = "內部測試工具"
    }

    class FlowState {
        // 流程狀態
        var jumped: Boolean = false // 是否跳行
        /**
         * Set when an if or else-if branch is taken. Any later else if or else then skips to end
         * if, and end if clears it.
         */
        var conditionMatched: Boolean = false // 條件成立
        var repeating: Boolean = false // 執行迴圈中
        /**
         * This is the index of the REPEAT line itself, so jumping back re-runs that line and its
         * count goes up by one.
         */
        var repeatTarget: Int = 0 // 迴圈起始行號
        var repeatCount: Int = 0 // 迴圈執行次數
        /**
         * The limit is resolved only on the first arrival at a REPEAT, so changing its variable
         * inside the loop has no effect until the loop finishes.
         */
        var repeatLimit: Int = 0 // 迴圈次數
    }

    // 執行緒
    private var handler: Handler? = null
    /**
     * This holds the current worker. onStartCommand sets it to null before interrupting the old
     * thread, so that thread's identity check in runScript fails and it exits.
     */
    @Volatile
    private var thread: Thread? = null
    /**
     * Set by runScript at start. Cleared by a stop line or by onDestroy, after which the worker
     * calls stopSelf at its next check.
     */
    @Volatile
    private var running: Boolean = false

    // 腳本
    private var scriptLine: Int = 0 // 當前行數
    /**
     * Reset to 0 when a worker starts. It is incremented and published each time execution wraps
     * past the last line.
     */
    private var loopCount: Int = 0 // 腳本循環執行次數
    /**
     * Default pause in milliseconds after most executed lines. interval= lines change it, with a
     * floor of 100. runScript does not reset it, so a value set by one script stays for the next.
     */
    private var interval: Long = 350 // 腳本執行間隔(毫秒)
    /**
     * Addressed by the digits after "var", e.g. var3 is index 3; an index above 9 throws. Values
     * survive later start commands unless the new [variable] section assigns them.
     */
    private val variables: Array<Int> = Array(10) { 0 } // var0~var9
    /**
     * Same addressing and lifetime as variables, for the pos prefix.
     */
    private val positions: Array<Int> = Array(10) { 0 } // pos0~pos9
    /**
     * Raw, untrimmed lines from the [script] section. It is lateinit and assigned only by
     * initScript, so runScript must not start before initScript has run.
     */
    private lateinit var scriptList: ArrayList<String> // 指令

    // 腳本格式
    class ScriptLine(script: String, line: Int) {
        // region private
        private val operationPattern = Regex("^(var|pos)\\d+=(var\\d+|pos\\d+|\\d+)((\\+|-|\\*|/)(var\\d+|pos\\d+|\\d+))*", setOf(RegexOption.IGNORE_CASE))

        // Handles two shapes. An assignment is split on every operator and '=', e.g. "var1=var2+3"
        // gives [var1, var2, 3]. Any other line takes the text between its first "(" and last ")"
        // and splits it on commas, unless that text holds another "(", e.g. "delay(rand(100,500))"
        // gives the single operand "rand(100,500)". Operands are returned trimmed.
        private fun parseOperands(text: String): List<String> {
            val operands: List<String>

            operands = when (operationPattern.matches(text)) {
                true -> Regex("[+\\-*/=]").split(text, 0)
                false -> {
                    val start = text.indexOf("(")
                    val end = text.lastIndexOf(")")

                    text.substring(start + 1, end).let {
                        if (it.contains("(")) listOf(it) else it.split(",")
                    }
                }
            }

            values = operands

            return operands.toMutableList().apply {
                for (i in this.indices) { // 必須識別(var1<=10)與(rand(4,8))，不能split(",")
                    this[i] = this[i].trim()
                }
            }
        }

        // The first matching test wins, so order matters. "if(" is tested before "else if(", which
        // is safe because an else-if line does not start with "if(". The tag test comes before the
        // comment test, so "// note:" becomes a TAG. Assignment is tried last. Lines with rand(,
        // toast( or a query that fit nothing else stay UNKNOWN, with values equal to the whole
        // script.
        private fun classify() {
            if (script.startsWith("keypress(", true)) {
                type = LineType.KEYPRESS
                values = parseOperands(script)
            } else if (script.startsWith("delay(", true)) {
                type = LineType.DELAY
                values = parseOperands(script)
            } else if (script.startsWith("uri(", true)) {
                type = LineType.URI
                values = parseOperands(script)
            } else if (script.startsWith("goto(", true)) {
                type = LineType.GOTO
                values = parseOperands(script)
            } else if (script.startsWith("call(", true)) {
                type = LineType.CALL
                values = parseOperands(script)
            } else if (script.startsWith("if(", true)) {
                type = LineType.IF
                values = parseOperands(script)
            } else if (script.startsWith("else if(", true)) {
                type = LineType.ELSE_IF
                values = parseOperands(script)
            } else if (script.equals("else", true)) {
                type = LineType.ELSE
            } else if (script.equals("end if", true)) {
                type = LineType.END_IF
            } else if (script.startsWith("repeat", true)) {
                type = LineType.REPEAT
                values = parseOperands(script)
            } else if (script.equals("end repeat", true)) {
                type = LineType.END_REPEAT
            } else if (script.length > 1 && script.endsWith(":", true)) {
                type = LineType.TAG
                values = script.substring(0, script.length - 1).let {
                    listOf(it)
                }
            } else if (script.startsWith("//", true)) {
                type = LineType.COMMENT
            } else if (script.equals("stop", true)) {
                type = LineType.STOP
            } else if (operationPattern.matches(script)) {
                type = LineType.OPERATION
                values = parseOperands(script)
            } else {
                type = if (script.isEmpty()) LineType.EMPTY else LineType.UNKNOWN
            }
        }
        // endregion

        // region public
        var script: String
        val line: Int

        var type: LineType = LineType.UNKNOWN // 類型
        // Holds the whole trimmed script until classify replaces it. Types without arguments
        // (else, end if, comment, stop, empty, unknown) keep that single-element list.
        var values: List<String>  // 將指令轉換為List

        // This and the next two checks are case-sensitive, unlike classify's prefix tests, which
        // ignore case.
        val isInterval: Boolean  // 是否interval腳本
            get() = script.contains("interval=")
        val isSpecial: Boolean  // 是否含有function腳本
            get() = script.contains("rand(") || script.contains("toast(")
        val isActivityQuery: Boolean
            get() {
                return script.contains("activity_name()") || script.contains("activity_status()") || script.contains("activity_screen_x()") || script.contains("activity_screen_y()") || script.contains("player_status()")
            }

        // values must be assigned before classify runs, because it has no initializer. Only
        // UNKNOWN lines that no later step will rewrite or use are logged as suspicious.
        init {
            this.script = script.trim()
            this.line = line

            this.values = listOf(this.script)

            classify()

            if (type == LineType.UNKNOWN && !isInterval && !isSpecial && !isActivityQuery) {
                Log.j(TAG, this.toString())
            }
        }

        // Mirrors isInterval; a line containing "interval=" anywhere counts.
        fun getIntervalKind(): IntervalKind {
            return when (script.contains("interval=")) {
                true -> IntervalKind.INTERVAL
                else -> IntervalKind.NONE
            }
        }

        // rand takes priority, so a line holding both rand( and toast( gets only its rand call
        // substituted.
        fun getSpecialKind(): SpecialKind {
            return when {
                script.contains("rand(") -> SpecialKind.RAND
                script.contains("toast(") -> SpecialKind.TOAST
                else -> SpecialKind.NONE
            }
        }

        // The first matching query wins, so at most one kind of query is substituted per line.
        fun getActivityQuery(): ActivityQuery {
            return when {
                script.contains("activity_name()") -> ActivityQuery.ACTIVITY_NAME
                script.contains("activity_status()") -> ActivityQuery.ACTIVITY_STATUS
                script.contains("activity_screen_x()") -> ActivityQuery.ACTIVITY_SCREEN_X
                script.contains("activity_screen_y()") -> ActivityQuery.ACTIVITY_SCREEN_Y
                script.contains("player_status()") -> ActivityQuery.PLAYER_STATUS
                else -> ActivityQuery.NONE
            }
        }

        override fun toString(): String {
            return "EzScript{" +
                "script='" + script + '\'' +
                ", line='" + line + '\'' +
                ", type='" + type + '\'' +
                ", value='" + values + '\'' +
                '}'
        }
        // endregion

        enum class IntervalKind {
            NONE, INTERVAL
        }

        enum class SpecialKind {
            NONE, RAND, TOAST
        }

        enum class ActivityQuery {
            NONE, ACTIVITY_NAME, ACTIVITY_STATUS, ACTIVITY_SCREEN_X, ACTIVITY_SCREEN_Y, PLAYER_STATUS
        }

        enum class LineType {
            UNKNOWN, EMPTY, COMMENT, KEYPRESS, DELAY, STOP, IF, ELSE_IF, ELSE, END_IF, URI, CALL, ON_GOTO, GOTO, TAG, REPEAT, END_REPEAT, OPERATION
        }
    }

    // 資料處理
    private fun evaluateAssignment(line: ScriptLine):Int {
        // Works on the text left after deleting each operand, e.g. "var1=2+3*4" becomes "=+*".
        // operatorText lists the multiply and divide signs first, then the plus and minus signs,
        // which gives * and / priority. For this example charArr is ['*','+'], values is [var1, 2,
        // 3, 4], and result ends as 14.
        var expression = line.script

        // 處理運算式
        for (operand in line.values) {
            expression = expression.replaceFirst(operand, "")
        }

        // 取出運算子
        val operatorText = Regex("\\+|-|=").replace(expression, "") +
            Regex("\\*|/|=").replace(expression, "")
        val charArr = operatorText.toCharArray().toList()

        // 要運算的值
        var chars = expression.toCharArray().toMutableList()
        var values = line.values.toMutableList()

        // Seeding with the first right-hand operand means a plain "var1=5" with no operators
        // stores 5.
        var result = resolveInt(values[1])

        // 運算結果
        for (char in charArr) {
            if (char.equals('=', true)) continue

            with (reduceOperation(char, chars, values)) {
                result = first
                chars = second
                values = third
            }
        }

        // 參數賦值
        val value = line.values[0]
        // The target is values[0]. Its digits pick the register, and the final result is written
        // there.
        if (value.startsWith("var", true)) {
            val index = value.replace("var", "", true)
            variables[index.toInt()] = result
        } else if (value.startsWith("pos", true)) {
            val index = value.replace("pos", "", true)
            positions[index.toInt()] = result
        }

        return result
    }

    /**
     * Finds the first occurrence of operator in list. Its index i lines up with operands, because
     * list[0] is the '=' after the target and each operator sits between operands[i] and
     * operands[i+1]. Continuing the example, '*' is at index 2: 3*4 gives 12, so list becomes
     * ['=','+'] and operands becomes [var1, 2, 12]. Then '+' at index 1 gives 14. Integer division
     * truncates, and dividing by zero throws.
     */
    private fun reduceOperation(operator: Char, list:MutableList<Char>, operands: MutableList<String>): Triple<Int, MutableList<Char>, MutableList<String>> {
        var result = 0

        val iterator = list.iterator()
        var index = 0

        while (iterator.hasNext()) {
            val nextIndex = index + 1
            val current = iterator.next()
            if ( ! current.equals(operator, true)) {
                index = nextIndex
                continue
            }

            val left = resolveInt(operands[index])
            val right = resolveInt(operands[nextIndex])

            if (current.equals('*', true)) {
                result = left * right
            } else if (current.equals('/', true)) {
                result = left / right
            } else if (current.equals('+', true)) {
                result = left + right
            } else if (current.equals('-', true)) {
                result = left - right
            }

            // Removing the operator and collapsing its two operands into one keeps the index
            // alignment for the next call.
            list.removeAt(index)
            operands[index] = result.toString()
            operands.removeAt(nextIndex)
            break
        }

        return Triple(result, list, operands)
    }

    /**
     * Posts two messages shaped like "[variableList]:0,5,0,...,", with every register in index
     * order and a trailing comma.
     */
    private fun logVariables() {
        var joined = ""
        for (i in variables.indices) {
            joined += "${variables[i]},"
        }
        EventBus.getDefault().post(SessionToken("[variableList]:$joined"))

        joined = ""
        for (i in positions.indices) {
            joined += "${positions[i]},"
        }
        EventBus.getDefault().post(SessionToken("[positionList]:$joined"))
    }

    /**
     * Runs on the raw line, before any substitution. "interval=50" is raised to 100. Text that is
     * not a number throws, is printed, and leaves the current interval unchanged.
     */
    private fun updateInterval(line: ScriptLine) {
        if (line.isInterval) { // interval赋值(小於0.1秒無效)
            try {
                when (line.getIntervalKind()) {
                    ScriptLine.IntervalKind.INTERVAL -> {
                        var intervalstr = line.script.replace("interval=", "", true)
                        intervalstr = intervalstr.trim()
                        var intervalvalue = intervalstr.toLong()

                        if (intervalvalue < 100) {
                            intervalvalue = 100
                        }

                        interval = intervalvalue
                    }
                    else -> {}
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Queries are substituted before functions, so a line can use a query result and a rand call
     * together. Each step rebuilds the ScriptLine, so the returned type reflects the rewritten
     * text.
     */
    private fun processLine(line: ScriptLine): ScriptLine {
        with(applyActivityVariables(line)) {
            return applyFunctions(this)
        }
    }

    /**
     * Unlike resolveInt, plain text passes through unchanged, which lets conditions compare page
     * names and other words.
     */
    private fun resolveValue(value: String): String {
        var result = value

        if (value.startsWith("var", true)) {
            result = value.replace("var", "", true).let {
                variables[it.toInt()].toString()
            }
        } else if (value.startsWith("pos", true)) {
            result = value.replace("pos", "", true).let {
                positions[it.toInt()].toString()
            }
        }

        return result
    }

    /**
     * Throws on text that is neither a register nor an integer. The callers in runScript catch
     * this per line.
     */
    private fun resolveInt(value: String): Int {
        val result: Int

        if (value.startsWith("var", true)) {
            result = value.replace("var", "", true).let {
                variables[it.toInt()]
            }
        } else if (value.startsWith("pos", true)) {
            result = value.replace("pos", "", true).let {
                positions[it.toInt()]
            }
        } else {
            result = value.toInt()
        }

        return result
    }

    /**
     * When both sides are integers they compare as numbers, otherwise as text. For example, "9"
     * versus "10" compares numerically as 9 < 10, while "abc" versus "abd" compares lexically.
     */
    private fun compareResolved(left: String, right: String): Int {
        val l = left.toIntOrNull()
        val r = right.toIntOrNull()
        return if (l != null && r != null) l.compareTo(r) else left.compareTo(right)
    }

    /**
     * Uses the same bracket and comma rules as parseOperands, e.g. "rand(4, 8)" gives ["4","8"]
     * and "toast(hi)" gives ["hi"].
     */
    private fun parseArguments(text: String): List<String> {
        val start = text.indexOf("(")
        val end = text.lastIndexOf(")")

        val part = text.substring(start + 1, end)

        val args = if (part.contains("(")) {
            listOf(part)
        } else {
            part.split(",")
        }.toMutableList()

        for (i in args.indices) {
            args[i] = args[i].trim()
        }

        return args
    }

    // 腳本初始化(認定variable和script)
    private fun initScript(list: ArrayList<String>) {
        // Lines before any section header are ignored. In [variable], "var3=7" sets variables[3]
        // to 7, and "var3" or "var3=" sets it to 0. A bad index or number throws out of this
        // method. Script lines are stored as they are; ScriptLine trims them later.
        scriptList = ArrayList()

        var inVariables = false
        var inScripts = false

        for (i in 0 until list.size) {
            val script = list[i]
            Log.e(TAG, "initScript, list[$i] = $script")

            if (script.equals("[variable]", true)) {
                inVariables = true
                inScripts = false

                continue
            } else if (script.equals("[script]", true)) {
                inVariables = false
                inScripts = true

                continue
            }

            if (inVariables) {
                if (script.startsWith("var", true)) {
                    val assignment = script.replace("var", "", true)
                    val parts = assignment.split("=")
                    val num = parts[0].toInt()
                    val value = (parts.size == 1 || parts[1].isEmpty()).let { if (it) 0 else parts[1].toInt() }
                    variables[num] = value
                } else if (script.startsWith("pos", true)) {
                    val assignment = script.replace("pos", "", true)
                    val parts = assignment.split("=")
                    val num = parts[0].toInt()
                    val value = (parts.size == 1 || parts[1].isEmpty()).let { if (it) 0 else parts[1].toInt() }
                    positions[num] = value
                }
            } else if (inScripts) {
                scriptList.add(script)
            }
        }
    }

    // 腳本方法
    private fun applyFunctions(line: ScriptLine): ScriptLine {
        // For "var1=rand(1,5)" the line is UNKNOWN, so values[0] is the whole text. The span from
        // "rand(" to the last ")" is replaced by a drawn number, e.g. "var1=3", which reclassifies
        // as OPERATION.
        var result = line

        if (line.isSpecial) {
            when (line.getSpecialKind()) {
                ScriptLine.SpecialKind.RAND -> { // rand腳本
                    var start = line.values[0].indexOf("rand(")
                    var end = line.values[0].lastIndexOf(")")
                    val randstr = line.values[0].substring(start, end+1)

                    val args = parseArguments(randstr)

                    // Kotlin's nextInt excludes the upper bound, so rand(4,8) yields 4 to 7, and a
                    // first argument not below the second throws.
                    val range = Random.nextInt(args[0].toInt(), args[1].toInt())
                    result = ScriptLine(line.script.replace(randstr, range.toString(), true), line.line)
                }
                ScriptLine.SpecialKind.TOAST -> {
                    // A toast is shown on the main looper through handler. The line itself is
                    // returned unchanged, so it stays UNKNOWN and no interval pause follows.
                    handler?.post {
                        showToast(line)
                    }
                }
                else -> {}
            }
        }

        return result
    }

    private fun showToast(line: ScriptLine) {
        // The text is split on commas, so "toast(a,b)" shows only "a".
        val args = parseArguments(line.script)
        Toast.makeText(applicationContext, args[0], Toast.LENGTH_SHORT).show()
    }

    /**
     * Only the page name and the screen width and height in pixels are substituted. The other
     * query kinds leave the line as it is.
     */
    private fun applyActivityVariables(line: ScriptLine): ScriptLine {
        var result = line

        if (line.isActivityQuery) {
            when (line.getActivityQuery()) {
                ScriptLine.ActivityQuery.ACTIVITY_NAME -> {
                    val name = ActivityTracker.getPageName()
                    result = ScriptLine(line.script.replace("activity_name()", name, true), line.line)
                }
                ScriptLine.ActivityQuery.ACTIVITY_SCREEN_X -> {
                    applicationContext.resources.displayMetrics.also {
                        result = ScriptLine(line.script.replace("activity_screen_x()", it.widthPixels.toString(), true), line.line)
                    }
                }
                ScriptLine.ActivityQuery.ACTIVITY_SCREEN_Y -> {
                    applicationContext.resources.displayMetrics.also {
                        result = ScriptLine(line.script.replace("activity_screen_y()", it.heightPixels.toString(), true), line.line)
                    }
                }
                else -> {}
            }
        }

        return result
    }

    private fun openUri(value: String, extras: Bundle?) {
        // setPackage limits resolution to this app's own activities. FLAG_ACTIVITY_NEW_TASK is
        // needed because the start comes from a service context rather than an activity.
        val uri = Uri.parse(value)

        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.setPackage(applicationContext.packageName)

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        if (null != extras) {
            intent.putExtras(extras);
        }

        startActivity(intent)
    }

    private fun sendKeyCode(keyCode: Int) {
        // The key code travels as a string extra. From Android O the package is set, because
        // manifest-declared receivers no longer get implicit broadcasts.
        val intent = Intent("BDSERVICE_BROATCAST_KEYCODE").apply {
            putExtra("keyCode", "$keyCode")
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setPackage(packageName)
        }

        sendBroadcast(intent)
    }

    // 執行緒
    private fun startWorker() {
        // thread is assigned before the worker starts, so the identity check in runScript matches
        // from its first pass.
        thread = Thread {
            runScript()
        }
        thread?.start()
    }

    /**
     * Each pass checks whether it should stop, executes one line, pauses, then advances or jumps.
     * It returns without stopping the service when the list is empty, leaving running set to true.
     */
    private fun runScript() {
        var flowState = FlowState()

        try {
            running = true

            scriptLine = 0 // 當前行數
            loopCount = 0 // 腳本循環執行次數

            if (scriptList.size <= 0)
                return
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        while (true) {
            try {
                // A newer start command has replaced this worker, so it ends without stopping the
                // service.
                if (thread !== Thread.currentThread()) {
                    break
                }
                if (!running) {
                    stopSelf()
                    break
                }
            } catch (e: Exception) {
                e.printStackTrace()
                break
            }

            try {
                // scriptLine stays inside the list, because the advance step wraps it to 0 and
                // jumps only target existing indices.
                val script = scriptList[scriptLine]
                val line = ScriptLine(script, scriptLine)

                updateInterval(line)

                var nextLine = processLine(line)

                when (nextLine.type) {
                    ScriptLine.LineType.KEYPRESS -> {
                        // values[0] must be a plain integer after substitution, e.g.
                        // "keypress(rand(19,23))" first becomes "keypress(21)".
                        val keyCode = nextLine.values[0].toInt()
                        sendKeyCode(keyCode)
                    }
                    ScriptLine.LineType.DELAY -> { // delay({value})
                        // The interval pause still follows, so "delay(500)" with an interval of
                        // 350 waits about 850 ms in total.
                        val delay = nextLine.values[0].toLong()
                        Thread.sleep(delay)
                    }
                    ScriptLine.LineType.STOP -> { // stop
                        // The loop stops at its next check, which calls stopSelf.
                        running = false
                    }
                    ScriptLine.LineType.REPEAT -> { // repeat (values)
                        // For "repeat(3)", the first arrival sets the limit to 3 and the count to
                        // 1. End repeat jumps back while the count is below 3, so the body runs
                        // three times. "repeat(0)" still runs the body once, because the count is
                        // already 1 when end repeat is reached.
                        if (!flowState.repeating) {
                            flowState.repeatLimit = resolveInt(nextLine.values[0].trim())
                            flowState.repeatTarget = nextLine.line
                            flowState.repeating = true
                        }

                        flowState.repeatCount += 1
                    }
                    ScriptLine.LineType.END_REPEAT -> { // end repeat
                        if (flowState.repeatCount >= flowState.repeatLimit) {
                            flowState.repeatCount = 0
                            flowState.repeatLimit = 0
                            flowState.repeating = false
                        } else {
                            scriptLine = flowState.repeatTarget
                            flowState.jumped = true
                        }
                    }
                    ScriptLine.LineType.IF, ScriptLine.LineType.ELSE_IF -> { // if(原始值表達式) / else if(原始值表達式)
                        if (!flowState.conditionMatched) {
                            // This is the text inside the parentheses after substitution, e.g.
                            // "var1>=10". With var1 = 12, both sides resolve to "12" and "10", so
                            // the comparison returns 1 and the condition holds. A condition with
                            // no recognised operator stays false.
                            val condition = nextLine.values[0]

                            var conditionResult = false
                            var left = ""   // 左值
                            var right = ""   // 右值

                            // "!=" must be tested before "=", and "<>" before ">", because each
                            // longer operator contains the shorter one; ">=" and "<=" likewise
                            // come before "=". Both sides are resolved first; ordering compares
                            // whole numbers numerically and other text lexically.
                            if (condition.contains("!=")) {
                                val strList = condition.split("!=")
                                left = resolveValue(strList[0].trim())
                                right = resolveValue(strList[1].trim())

                                conditionResult = left != right
                            } else if (condition.contains(">=")) {
                                val strList = condition.split(">=")
                                left = resolveValue(strList[0].trim())
                                right = resolveValue(strList[1].trim())

                                conditionResult = compareResolved(left, right) >= 0
                            } else if (condition.contains("<=")) {
                                val strList = condition.split("<=")
                                left = resolveValue(strList[0].trim())
                                right = resolveValue(strList[1].trim())

                                conditionResult = compareResolved(left, right) <= 0
                            } else if (condition.contains("=")) {
                                val strList = condition.split("=")
                                left = resolveValue(strList[0].trim())
                                right = resolveValue(strList[1].trim())

                                conditionResult = left == right
                            } else if (condition.contains("<>")) {
                                val strList = condition.split("<>")
                                left = resolveValue(strList[0].trim())
                                right = resolveValue(strList[1].trim())

                                conditionResult = left != right
                            } else if (condition.contains(">")) {
                                val strList = condition.split(">")
                                left = resolveValue(strList[0].trim())
                                right = resolveValue(strList[1].trim())

                                conditionResult = compareResolved(left, right) > 0
                            } else if (condition.contains("<")) {
                                val strList = condition.split("<")
                                left = resolveValue(strList[0].trim())
                                right = resolveValue(strList[1].trim())

                                conditionResult = compareResolved(left, right) < 0
                            }

                            Log.e(TAG, "condition, var1 = $left , var2 = $right, conditionResult = $conditionResult")

                            // On success, execution continues into the branch body. On failure, it
                            // jumps to the first later else if, else or end if, and the jump lands
                            // on that line so it runs next. If no such line exists, execution
                            // continues into the body.
                            if (conditionResult) {
                                flowState.conditionMatched = true
                            } else {
                                for (i in nextLine.line+1 until scriptList.size) {
                                    val line = ScriptLine(scriptList[i], i)
                                    if (line.type == ScriptLine.LineType.ELSE_IF || line.type == ScriptLine.LineType.ELSE || line.type == ScriptLine.LineType.END_IF) {
                                        scriptLine = i
                                        flowState.jumped = true
                                        break
                                    }
                                }
                            }
                        } else {
                            // A branch has already run, so this else if and its body are skipped
                            // by jumping to the first later end if.
                            for (i in nextLine.line+1 until scriptList.size) {
                                val line = ScriptLine(scriptList[i], i)
                                if (line.type == ScriptLine.LineType.END_IF) {
                                    scriptLine = i
                                    flowState.jumped = true
                                    break
                                }
                            }
                        }
                    }
                    // With no branch taken, execution falls into the else body. Otherwise it jumps
                    // to the first later end if.
                    ScriptLine.LineType.ELSE -> {
                        if (flowState.conditionMatched) {
                            for (i in nextLine.line+1 until scriptList.size) {
                                val line = ScriptLine(scriptList[i], i)
                                if (line.type == ScriptLine.LineType.END_IF) {
                                    scriptLine = i
                                    flowState.jumped = true
                                    break
                                }
                            }
                        }
                    }
                    ScriptLine.LineType.END_IF -> {
                        // Clearing the flag here lets the next if block evaluate its conditions
                        // afresh.
                        flowState.conditionMatched = false
                    }
                    ScriptLine.LineType.URI -> {
                        // values[0] is the text inside the parentheses, cut at the first comma.
                        openUri(nextLine.values[0], null)
                    }
                    ScriptLine.LineType.OPERATION -> { // 賦值，{variable}={original value expression}
                        // Each assignment also publishes all twenty registers.
                        evaluateAssignment(nextLine)

                        logVariables()
                    }
                    else -> {}
                }

                // 未知(含interval腳本)、空、repeat、end repeat、else、end if、註解、標籤，不用delay
                if (nextLine.type != ScriptLine.LineType.UNKNOWN &&
                    nextLine.type != ScriptLine.LineType.EMPTY &&
                    nextLine.type != ScriptLine.LineType.REPEAT &&
                    nextLine.type != ScriptLine.LineType.END_REPEAT &&
                    nextLine.type != ScriptLine.LineType.ELSE &&
                    nextLine.type != ScriptLine.LineType.END_IF &&
                    nextLine.type != ScriptLine.LineType.COMMENT &&
                    nextLine.type != ScriptLine.LineType.TAG
                ) {
                    // Every other executed type pauses here after its action, including keypress,
                    // delay, stop, if, else if, uri and assignment.
                    Thread.sleep(interval)
                }

                Log.b(TAG, "loop script: scriptLine=${scriptLine} , script = ${nextLine.script} , interval = ${interval}")
            } catch (e: Exception) {
                // A failing line, such as a bad number or a register index above 9, is logged, and
                // the loop goes on to the next line. The worker ends only if the logging itself
                // throws.
                try {
                    Log.b(TAG, e.message)
                } catch (logException: Exception) {
                    logException.printStackTrace()
                    break
                }
            }

            // 依序Line+1
            try {
                // After a jump, scriptLine already names the next line to run, so the +1 is
                // skipped. The flag is cleared for the next pass.
                if (!flowState.jumped) {
                    scriptLine += 1
                }

                flowState.jumped = false

                // Wrapping past the last line starts the script over and publishes the new pass
                // count, e.g. "[runningLoopCount]:1".
                if (scriptLine >= scriptList.size) {
                    scriptLine = 0
                    loopCount += 1

                    EventBus.getDefault().post(SessionToken("[runningLoopCount]:${loopCount}"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                break
            }
        }
    }

    // EventBus部分
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onActivityEvent(event: Credentials) {
        // Delivered on a background thread once onStartCommand has registered the service. This
        // handler and the next only log.
        android.util.Log.i(TAG, "onActivityEvent: ${event.username}")
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onPlayerEvent(event: PlayerEvent) {
        android.util.Log.i("OpService", "onPlayerEvent:${event.detail}")
    }

    //原生部分
    override fun onBind(intent: Intent): IBinder =
        TODO("Return the communication channel to the service.")

    override fun onCreate() {
        // Creates the notification channel and promotes the service to the foreground with
        // notification id 1, using a notification built on that channel.
        super.onCreate()
        Log.e(TAG, "onCreate")

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            TODO("VERSION.SDK_INT < O")
        }

        val id = CHANNEL_ID
        val name = CHANNEL_NAME

        val channel: NotificationChannel = NotificationChannel(
            id,
            name,
            NotificationManager.IMPORTANCE_DEFAULT
        )

        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)

        val notification: Notification =
            Notification.Builder(applicationContext, id)
                .build()

        startForeground(1, notification)
    }

    /**
     * Clearing running lets the worker notice at its next check. EventBus is unregistered only if
     * a start command registered it.
     */
    override fun onDestroy() {
        Log.e(TAG, "onDestroy")
        running = false

        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(1)
        } else {
            stopForeground(true)
        }

        super.onDestroy()
    }

    /**
     * Starts a script only when the intent carries a "scriptList" string array list. Without one,
     * nothing changes and any running worker continues.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.e(TAG, "onStartCommand")

        val list = intent?.extras?.getStringArrayList("scriptList")

        if ( list != null ) {
            // A script still running is ended before the new list replaces it.
            val previous = thread
            thread = null
            previous?.interrupt()
            // join blocks this thread until the old worker returns. The interrupt cuts short its
            // sleep, and the null thread field makes its loop exit.
            previous?.join()

            // This must precede startWorker, because the worker reads scriptList and the registers
            // set here.
            initScript(list)

            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this)

            // handler is created before the worker starts, so toast lines always have a
            // main-looper handler to post to.
            handler = Handler(Looper.getMainLooper())
            startWorker()

            return super.onStartCommand(intent,flags,startId)
        }

        return super.onStartCommand(intent,flags,startId)
    }
}
