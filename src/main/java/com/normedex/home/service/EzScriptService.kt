/*
 * Runs a small line-based script inside a foreground Android service, on its own worker thread.
 * onStartCommand takes a string list from the "scriptList" extra, ends any earlier worker, and
 * then starts a thread that calls runScript. runScript wraps each line in ScriptLine to classify
 * it, applies interval settings, substitutes activity_name(), rand() and toast(), and then acts by
 * line type: key broadcasts, sleeps, URI launches, if/else skipping, repeat blocks and stop. After
 * the last line the index wraps to zero, so the script repeats until a STOP line, onDestroy or a
 * newer start command ends it. The per-run flags live in ExecutionState, while scriptIndex,
 * running and intervalMs are fields on the service itself.
 */
package com.normedex.home.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.normedex.lib.utils.Log
import com.normedex.lib.view.ToastUtil
import event.ActivityEvent
import event.PlayerEvent
import lifecycle.ActivityTracker
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.random.Random

class EzScriptService: Service() {


    companion object {
        /**
         * Holds the simple class name, which is used as the log tag throughout.
         */
        private val TAG = EzScriptService::class.java.simpleName
        /**
         * The same id creates the channel in onCreate and builds the foreground notification
         * there, so the two must stay equal.
         */
        private const val CHANNEL_ID = "9527"
        private const val CHANNEL_NAME = "內部測試工具"

        /**
         * Read-only view of TAG, used by the nested ScriptLine when it warns about unrecognized
         * lines.
         */
        val tag: String
            get() = TAG


        /**
         * Runs on the thread made by startScriptThread and builds a fresh ExecutionState on each
         * call, so if/repeat flags never carry over from an earlier worker.
         */
        private fun runScript(service: EzScriptService) {

            val state = ExecutionState()

            try {
                service.run {
                    // running is set true on every start, so a STOP left over from an earlier run
                    // does not end the new one.
                    running = true
                    scriptIndex = 0
                }

                // An empty list ends the worker at once without calling stopSelf.
                if (service.scriptList.size <= 0) {
                    return
                }
                loop@ while (true) {
                    // A newer start command has replaced this worker, so it ends without stopping
                    // the service.
                    if (service.workerThread !== Thread.currentThread()) {
                        break
                    }
                    // This is checked only at the top of each pass, so a STOP line or onDestroy
                    // takes effect after the current line and its interval pause have finished.
                    if (!service.running) {
                        service.stopSelf()
                        break
                    }
                    try {
                        // The index stays in range because it wraps to 0 when it reaches the size,
                        // and jumps only set it to indices taken from the list.
                        var rawScript = service.scriptList[service.scriptIndex]

                        // The list index doubles as the line number, and the forward searches
                        // below start from it.
                        val line = ScriptLine(rawScript, service.scriptIndex)

                        // Runs on the raw line before substitution; a line containing interval=
                        // changes the pause used after every later acting line.
                        service.applyInterval(line)

                        // Resolve dynamic variables (like activity_name())
                        // and expressions (rand()), caeful for (arc1=rand(arc2, rand1))
                        val context = service.resolveLine(line)

                        // process line by type
                        when (context.type) {
                            ScriptLine.LineType.KEYPRESS -> {
                                // The argument must parse as an Int, so keypress(19) sends 19; a
                                // non-number throws NumberFormatException, which the inner catch
                                // logs before the loop moves on.
                                val keyCode = context.args[0].toInt()

                                service.sendKeyCode(keyCode)
                            }
                            ScriptLine.LineType.DELAY -> {
                                // delay(700) blocks the worker for 700 ms, and the interval pause
                                // below is then added on top.
                                val delay = context.args[0].toLong()

                                Thread.sleep(delay)
                            }
                            ScriptLine.LineType.IF, ScriptLine.LineType.ELSE_IF -> {
                                var left: String
                                var right: String
                                var conditionResult: Boolean

                                Log.e(TAG, " EzScript.ScriptType.IF, sc.value = ${context.args} , skipIfCase = ${state.skipIfCase}")
                                // skipIfCase is true once an earlier branch of the current block
                                // has matched; in that case this line only jumps to END_IF.
                                if (!state.skipIfCase) {
                                    // Only the first comma-separated argument is evaluated as the
                                    // condition.
                                    val condition = context.args[0]
                                    left = ""
                                    right = ""
                                    // A condition with none of the four operators stays false and
                                    // is treated like a failed test.
                                    conditionResult = false
                                    // The operators are tested in this order. Both sides are
                                    // trimmed strings, so after substitution if(activity_name() =
                                    // MainActivity) compares the current activity's simple name
                                    // with MainActivity.
                                    if (condition.contains("=") && !condition.contains("!=")) {
                                        val vars = condition.split("=")
                                        left = vars[0].trim()
                                        right = vars[1].trim()
                                        // The comparison is plain text equality, so "3 = 03" is
                                        // false.
                                        conditionResult = left == right
                                    } else if (condition.contains("!=")) {
                                        val vars = condition.split("!=")
                                        left = vars[0].trim()
                                        right = vars[1].trim()
                                        conditionResult = left != right
                                    } else if (condition.contains(">")) {
                                        val vars = condition.split(">")
                                        left = vars[0].trim()
                                        right = vars[1].trim()
                                        // Whole numbers are compared as numbers, other text by
                                        // character order.
                                        val n1 = left.toIntOrNull()
                                        val n2 = right.toIntOrNull()
                                        // For example, "10 > 9" compares as numbers and is true,
                                        // "b > a" compares as text and is true, and "10 > a"
                                        // compares as text, where '1' sorts before 'a', so it is
                                        // false.
                                        conditionResult = if (n1 != null && n2 != null) n1 > n2 else left > right
                                    } else if (condition.contains("<")) {
                                        val vars = condition.split("<")
                                        left = vars[0].trim()
                                        right = vars[1].trim()
                                        val n1 = left.toIntOrNull()
                                        val n2 = right.toIntOrNull()
                                        conditionResult = if (n1 != null && n2 != null) n1 < n2 else left < right
                                    }

                                    Log.e(TAG, "condition, var1 = $left , var2 = $right, conditionResult = $conditionResult")

                                    // when if case match this and skip to next else/end_if
                                    if (conditionResult) {
                                        state.skipIfCase = true
                                    } else {
                                        // skip to next else_if | else | if_end
                                        for (i in (context.lineNumber + 1) until service.scriptList.size) {

                                            // check the type of the next line
                                            val nextLine = ScriptLine(service.scriptList[i], i)

                                            if (nextLine.type == ScriptLine.LineType.ELSE_IF
                                                || nextLine.type == ScriptLine.LineType.ELSE
                                                || nextLine.type == ScriptLine.LineType.END_IF) {

                                                service.scriptIndex = i
                                                state.jumped = true

                                                break
                                            }
                                        }
                                    }
                                } else {
                                    // skip to next else_if | else | if_end
                                    for (i in (context.lineNumber + 1) until service.scriptList.size) {

                                        // check the type of the next line
                                        val nextLine = ScriptLine(service.scriptList[i], i)

                                        if (nextLine.type == ScriptLine.LineType.END_IF) {

                                            service.scriptIndex = i
                                            state.jumped = true

                                            break
                                        }
                                    }
                                }
                            }
                            ScriptLine.LineType.ELSE -> {
                                // After a matched branch, ELSE jumps to END_IF; if every condition
                                // failed, the flag is false and execution falls into the else
                                // body.
                                if (state.skipIfCase) {
                                    for (i in (context.lineNumber + 1) until service.scriptList.size) {

                                        // check the type of the next line
                                        val nextLine = ScriptLine(service.scriptList[i], i)

                                        if (nextLine.type == ScriptLine.LineType.END_IF) {

                                            service.scriptIndex = i
                                            state.jumped = true

                                            break
                                        }
                                    }
                                }
                            }
                            ScriptLine.LineType.END_IF -> {
                                // Clearing the flag lets a later IF block start unmatched.
                                state.skipIfCase = false
                            }
                            ScriptLine.LineType.URI -> {
                                // Only the first argument is opened; any other arguments on the
                                // line are not used here.
                                service.openUri(context.args[0], null)
                            }
                            ScriptLine.LineType.REPEAT -> {
                                // On the first visit this records the limit and start line. Later
                                // visits, caused by END_REPEAT jumping back to this line, only
                                // raise the count.
                                if (!state.repeating) {
                                    state.repeatLimit = context.args[0].toInt()
                                    state.repeatStartLine = context.lineNumber
                                    state.repeating = true
                                }
                                state.repeatCount++
                            }
                            ScriptLine.LineType.END_REPEAT -> {
                                // Trace for repeat(3): the count reaches 1, 2 and 3 on successive
                                // visits, and END_REPEAT jumps back while the count is 1 or 2. At
                                // 3 it resets the state, so the body runs three times.
                                if (state.repeatCount >= state.repeatLimit) {
                                    state.run {
                                        repeatCount = 0
                                        repeatLimit = 0
                                        repeating = false
                                    }
                                } else {
                                    service.scriptIndex = state.repeatStartLine
                                    state.jumped = true
                                }
                            }
                            ScriptLine.LineType.STOP -> {
                                // The loop sees this at its next check and calls stopSelf.
                                service.running = false
                            }
                            else -> {
                            }
                        }


                        // Only lines that act get the intervalMs pause: keypress, delay, if, else
                        // if, uri, stop, call and goto. Block markers, comments, labels, empty
                        // lines and UNKNOWN lines (including toast and interval lines) pass with
                        // no wait.
                        if (context.type != ScriptLine.LineType.UNKNOWN
                            && context.type != ScriptLine.LineType.EMPTY
                            && context.type != ScriptLine.LineType.REPEAT
                            && context.type != ScriptLine.LineType.END_REPEAT
                            && context.type != ScriptLine.LineType.ELSE
                            && context.type != ScriptLine.LineType.END_IF
                            && context.type != ScriptLine.LineType.COMMENT
                            && context.type != ScriptLine.LineType.TAG
                        ) {
                            Thread.sleep(service.intervalMs)
                        }
                        
                    } catch (ex: Exception) {
                        // A failing line is logged and skipped, and the loop goes on. Failures
                        // include a bad number, a missing argument or an interrupt while sleeping.
                        // After an interrupt the next identity check ends a replaced worker.
                        Log.error(TAG, ex.message)
                    }

                    // After a jump the index stays where the line put it; otherwise it advances by
                    // one. jumped is cleared on every pass.
                    state.run {
                        if (!jumped) {
                            service.scriptIndex++
                        }
                        jumped = false
                    }

                    // ExecutionState is not reset on the wrap, so its flags carry into the next
                    // round.
                    if (service.scriptIndex >= service.scriptList.size) {
                        // Reset script index for repeat the script
                        service.run {
                            scriptIndex = 0
                        }

                        Log.e(TAG, "loop EzScript ~~~~~~~~")
                    }
                }
            } catch (ex: Exception) {
                // Catches anything thrown outside the per-line handler.
                ex.printStackTrace()
            }
        }

        /**
         * Called on the main thread through handler. For toast(hello) it shows "hello" for 2000
         * ms.
         */
        private fun showToast(service: EzScriptService, line: ScriptLine) {
            val args = service.parseArgs(line.text)

            ToastUtil.show(service.applicationContext, args[0], 2000)
        }

    }
    
    
    /**
     * Set in onStartCommand before the worker starts; the worker reads it by index.
     */
    private lateinit var scriptList: ArrayList<String>
    /**
     * Written by the worker when it runs STOP and by onDestroy on the main thread, and read by the
     * worker on each pass.
     */
    @Volatile
    private var running: Boolean = false
    /**
     * Index of the next line to run; only runScript changes it.
     */
    private var scriptIndex = 0
    /**
     * Pause in ms after each acting line. It starts at 350, never drops below 100 when set by a
     * script, and is kept by the service across later start commands.
     */
    private var intervalMs = 350L

    /**
     * Marks the current worker; runScript compares it with its own thread to learn whether it has
     * been replaced.
     */
    @Volatile
    private var workerThread: Thread? = null
    /**
     * Main-looper handler, created in onStartCommand and used to show toasts from the worker.
     */
    private var handler: Handler? = null


    override fun onBind(intent: Intent): IBinder {
        TODO("Return the communication channel to the service.")
    }
    
    /**
     * On API 26 and later this creates the channel and puts the service in the foreground with a
     * notification built on that channel.
     */
    override fun onCreate() {
        super.onCreate()
        Log.e(TAG, "onCreate")

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            TODO("VERSION.SDK_INT < O")
        } else {
            val chan = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT)
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(chan)

            val notificationBuilder = Notification.Builder(applicationContext, CHANNEL_ID)
            val notification = notificationBuilder.build()
            startForeground(1, notification)
        }

    }

    
    /**
     * Only an intent carrying a "scriptList" string array list starts a run; any other intent just
     * returns the default result.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        Log.e(TAG, "onStartCommand")

        val bundle = intent?.extras

        bundle?.getStringArrayList("scriptList")?.run {
            // A worker from an earlier command is ended before the new list is set.
            val previous = workerThread
            // Clearing the field first makes the old worker's identity check fail. join then waits
            // on the calling thread until that worker has exited, so two workers never share
            // scriptIndex.
            workerThread = null
            previous?.interrupt()
            previous?.join()

            // The list is replaced only after the previous worker has ended.
            this@EzScriptService.scriptList = this

            for (i in 0 until this.size) {
                Log.e(TAG, "onStartCommand, script[$i] = ${this[i]}")
            }

            // The guard keeps repeated start commands from registering twice, which EventBus
            // rejects.
            if (!EventBus.getDefault().isRegistered(this@EzScriptService)) {
                EventBus.getDefault().register(this@EzScriptService)
            }

            // A new main-looper handler is created on each start command.
            handler = Handler(Looper.getMainLooper())

            // Starts a worker that reads the list and handler set just above.
            startScriptThread()

            return super.onStartCommand(intent, flags, startId)
        }

        return super.onStartCommand(intent, flags, startId)
    }



    /**
     * Setting running false makes the worker call stopSelf and exit at its next check; the thread
     * is neither interrupted nor joined here.
     */
    override fun onDestroy() {
        Log.e(TAG, "onDestroy")
        running = false

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(1)
        } else {
            stopForeground(true)
        }


        super.onDestroy()
    }

    /**
     * EventBus delivers this on a background thread; it only logs the status and does not affect
     * the script.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onPlayerEvent(event: PlayerEvent) {

        android.util.Log.i("OpService", "onPlayerEvent:" + event.getStatus())
        
    }


    /**
     * Also delivered on a background thread; it only logs the activity name and status.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onActivityEvent(event: ActivityEvent) {

        android.util.Log.i(TAG, "onActivityEvent: ${event.getName()}, ${event.getStatus()}")
    }

    /**
     * Strips "interval=" and parses the rest as a Long: interval=500 sets 500, and interval=50 is
     * raised to 100. Any other text left on the line makes parsing throw, which is printed, and
     * intervalMs stays unchanged.
     */
    private fun applyInterval(line: ScriptLine) {
        if (line.isIntervalSetting()) {
            try {
                when (line.getIntervalSetting()) {
                    ScriptLine.IntervalSetting.INTERVAL -> {
                        val interval = line.text.replace("interval=", "").trim().toLong()

                        intervalMs = if (interval < 100) 100 else interval

                    }
                    else -> {}
                }
            }catch (ex: Exception) {
                ex.printStackTrace()
            }

        }
    }

    /**
     * activity_name() is substituted first and rand()/toast() second. Each step returns either a
     * new ScriptLine classified from the changed text or the same instance.
     */
    private fun resolveLine(line: ScriptLine): ScriptLine {
        return applyFunction(substituteActivityName(line))
    }

    /**
     * Takes the text between the first "(" and the last ")". If that text has its own "(", it
     * stays one argument; otherwise it is split on commas and trimmed. For example, rand(3, 5)
     * gives [3, 5], and text without both parentheses makes substring throw
     * StringIndexOutOfBoundsException.
     */
    private fun parseArgs(script: String): List<String> {

        val paramStr = script.substring(script.indexOf("(") + 1, script.lastIndexOf(")"))

        val args = if (paramStr.contains("(")) {
            mutableListOf<String>(paramStr)
        } else {
            paramStr.split(",").toMutableList()
        }

        // trim all string in list
        for (index in args.indices) {
            args[index] = args[index].trim()
        }

        return args
    }

    /**
     * rand( is checked before toast(, so a line containing both is handled only as RAND.
     */
    private fun applyFunction(line: ScriptLine): ScriptLine {
        if (line.isFunctionCall()) {
            when (line.getFunctionType()) {
                ScriptLine.FunctionType.RAND -> {
                    /**
                     * uri(up, waitScreenMask, waitWebViewLeaved, name = test, imgF1 = rand(3, 5), 333 = 555)
                     */

                    // We need to extract rand(3, 5) from above script
                    var target = line.args[0]

                    // Cuts from "rand(" through the last ")" of the argument, so "x = rand(3, 5)"
                    // gives "rand(3, 5)".
                    val newTarget = target.substring(target.indexOf("rand("), target.lastIndexOf(")") + 1)

                    val params = parseArgs(newTarget)

                    val min = params[0].toInt()
                    val max = params[1].toInt()

                    // Generate random value from min (inclusive) to max (exclusive).
                    val random = Random.nextInt(min, max)

                    // if(x = rand(3, 5)) becomes, for example, if(x = 4), and the new ScriptLine
                    // is classified again so its args hold the number.
                    return ScriptLine(line.text.replace(newTarget, random.toString()), line.lineNumber)
                }
                ScriptLine.FunctionType.TOAST -> {

                    // The toast is posted to the main looper, and the line is returned unchanged,
                    // so it still runs afterwards by its own type.
                    handler?.post {
                        showToast(this@EzScriptService, line)
                    }

                    return line
                }
                else -> {}
            }
        }

        // return existing ScriptLine instant.
        return line
    }

    /**
     * Replaces every "activity_name()" with the simple class name of the activity reported by
     * ActivityTracker. The two status variables are recognized, but their text is left as is.
     */
    private fun substituteActivityName(line: ScriptLine): ScriptLine {
        if (line.isDynamicVariableCall()) {
            when (line.getDynamicVariable()) {
                ScriptLine.DynamicVariable.ACTIVITY_NAME -> {
                    var newActivityName = ActivityTracker.getInstance().getCurrentActivity()::class.java.simpleName
                    var newScript = line.text.replace(
                        ScriptLine.DynamicVariable.ACTIVITY_NAME.txt, newActivityName)

                    return ScriptLine(newScript, line.lineNumber)
                }
                ScriptLine.DynamicVariable.ACTIVITY_STATUS -> {}
                ScriptLine.DynamicVariable.PLAYER_STATUS -> {}
                else -> {}
            }
        }

        // return existing ScriptLine instant.
        return line
    }

    /**
     * Builds an ACTION_VIEW intent limited to this app's package. FLAG_ACTIVITY_NEW_TASK is
     * required to start an activity from a service context; runScript always passes null extras.
     */
    private fun openUri(data: String, extras: Bundle?) {
        val uri = Uri.parse(data)
        val intent = Intent(Intent.ACTION_VIEW, uri).apply {
            setPackage(this@EzScriptService.applicationContext.packageName)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)

            if (extras != null) {
                putExtras(extras)
            }
        }
        startActivity(intent)
    }

    /**
     * Sends the key code as a String extra, not an Int; on API 26 and later setPackage limits
     * delivery to this app's package.
     */
    private fun sendKeyCode(keyCode: Int) {
        val intent = Intent("BDSERVICE_BROATCAST_KEYCODE")
        intent.putExtra("keyCode", "" + keyCode)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setPackage(packageName)
        }

        sendBroadcast(intent)
    }

    
    /**
     * The field is assigned before start, so the new thread's first identity check matches itself.
     */
    private fun startScriptThread() {
        workerThread = Thread {
            runScript(this@EzScriptService)

        }

        workerThread?.start()
    }


    // Control-flow state of the running script (jumps, if/else and repeat blocks)
    class ExecutionState {
        /**
         * Set when a line moved scriptIndex itself; the loop then skips its increment for that
         * pass and clears it.
         */
        var jumped: Boolean = false
        /**
         * True once a branch of the current if block has run; cleared by END_IF.
         */
        var skipIfCase: Boolean = false
        /**
         * True from the first visit of a REPEAT line until its block finishes; it stops later
         * visits from resetting the limit and start line.
         */
        var repeating: Boolean = false
        /**
         * Index of the REPEAT line that END_REPEAT jumps back to.
         */
        var repeatStartLine: Int = 0
        /**
         * Number of visits to the REPEAT line in the current block.
         */
        var repeatCount: Int = 0
        /**
         * Taken from the REPEAT argument; END_REPEAT ends the block when the count reaches it.
         */
        var repeatLimit: Int = 0
    }


    /**
     * Trims and classifies its text when built; type and args have private setters, so changing
     * the text means building a new ScriptLine, as resolveLine does.
     */
    class ScriptLine(script: String, val lineNumber: Int) {

        var type: LineType = LineType.UNKNOWN
            private set
        val text: String = script.trim()
        /**
         * Defaults to the whole trimmed text. Lines with a parenthesis prefix replace it with
         * their parsed arguments, and TAG lines replace it with the label.
         */
        var args: List<String> = listOf(this.text)
            private set

        enum class LineType {
            UNKNOWN, EMPTY, COMMENT, KEYPRESS, DELAY, STOP, IF, ELSE_IF, ELSE, END_IF, URI, CALL, ON_GOTO, GOTO, TAG, REPEAT, END_REPEAT
        }

        enum class IntervalSetting {
            NONE, INTERVAL
        }

        enum class FunctionType {
            NONE, RAND, TOAST
        }

        /**
         * txt is the exact text that substitution searches for in a line.
         */
        enum class DynamicVariable(val txt: String) {
            NONE("NONE"), ACTIVITY_NAME("activity_name()"), ACTIVITY_STATUS("activity_status()"), PLAYER_STATUS("player_status()")
        }

        // classify the script and log lines that are not recognized
        init {

            classify()

            // Lines with interval=, rand(, toast( or a dynamic variable can be UNKNOWN and still
            // mean something, so only lines with none of these are logged.
            if (type == LineType.UNKNOWN && !isIntervalSetting() && !isFunctionCall() && !isDynamicVariableCall()) {
                Log.warn(EzScriptService.tag, toString())
            }
        }

        /**
         * Same parsing as parseArgs, but it also stores the result in args. A prefix line without
         * a closing ")" makes substring throw, so the constructor throws and runScript logs and
         * skips that line.
         */
        private fun parseArguments(script: String): List<String> {

            val paramStr = script.substring(script.indexOf("(") + 1, script.lastIndexOf(")"))

            val list = if (paramStr.contains("(")) {
                mutableListOf(paramStr)
            } else {
                paramStr.split(",").toMutableList()
            }

            // trim all string in list
            for (index in list.indices) {
                list[index] = list[index].trim()
            }

            args = list

            return args
        }

        /**
         * The first matching branch wins, and every test ignores case, so Delay(700) is DELAY.
         */
        private fun classify() {
            when {
                // keypress(19)
                text.startsWith("keypress(", true) -> {
                    type = LineType.KEYPRESS

                    parseArguments(text)
                }
                // delay(700)
                text.startsWith("delay(", true) -> {
                    type = LineType.DELAY

                    parseArguments(text)
                }
                // if(con1, con2)
                text.startsWith("if(", true) -> {
                    type = LineType.IF

                    parseArguments(text)
                }
                // else if(con1, con2)
                text.startsWith("else if(", true) -> {
                    type = LineType.ELSE_IF

                    parseArguments(text)
                }
                // else
                text.equals("else", true) -> {
                    type = LineType.ELSE
                }
                // end if
                text.equals("end if", true) -> {
                    type = LineType.END_IF
                }
                // uri(up, waitScreenMask, waitWebViewLeaved)
                text.startsWith("uri(", true) -> {
                    type = LineType.URI

                    parseArguments(text)
                }
                // call(subroutine)
                text.startsWith("call(", true) -> {
                    type = LineType.CALL

                    parseArguments(text)
                }
                // goto(key, label)
                text.startsWith("goto(", true) -> {
                    type = LineType.GOTO

                    parseArguments(text)
                }
                // repeat(number)
                text.startsWith("repeat", true) -> {
                    // This branch matches on the prefix "repeat" alone, so only a line written as
                    // repeat(n) gives a numeric args[0].
                    type = LineType.REPEAT
                    parseArguments(text)
                }
                // end repeat
                text.equals("end repeat", true) -> {
                    type = LineType.END_REPEAT
                }
                // success:
                text.length > 1 && text.endsWith(":", true) -> {
                    type = LineType.TAG

                    val tag = text.substring(0, text.length - 1)

                    args = listOf(tag)
                }
                // stop
                text.equals("stop", true) -> {
                    type = LineType.STOP
                }
                // //
                text.startsWith("//", true) -> {
                    type = LineType.COMMENT
                }
                // Empty or blank
                text.isEmpty() -> {
                    type = LineType.EMPTY
                }

                else -> {
                    type = LineType.UNKNOWN
                }

            }
        }

        /**
         * Both interval checks look for "interval=" anywhere in the text.
         */
        fun getIntervalSetting(): IntervalSetting {
            return if (text.contains("interval=")) {
                IntervalSetting.INTERVAL
            } else {
                IntervalSetting.NONE
            }
        }

        fun isIntervalSetting():Boolean {
            return text.contains("interval=")
        }
        
        /**
         * rand( is tested first, which sets the precedence applyFunction follows.
         */
        fun getFunctionType(): FunctionType {
            return when {
                text.contains("rand(") -> {
                    FunctionType.RAND
                }
                text.contains("toast(") -> {
                    FunctionType.TOAST
                }
                else -> {
                    FunctionType.NONE
                }
            }
        }

        fun isFunctionCall(): Boolean {
            return text.contains("rand(") || text.contains("toast(")
        }

        /**
         * The variables are tested in this order, and only the first match is reported.
         */
        fun getDynamicVariable(): DynamicVariable {
            return when {
                text.contains("activity_name()") -> {
                    DynamicVariable.ACTIVITY_NAME
                }
                text.contains("activity_status()") -> {
                    DynamicVariable.ACTIVITY_STATUS
                }
                text.contains("player_status()") -> {
                    DynamicVariable.PLAYER_STATUS
                }
                else -> {
                    DynamicVariable.NONE
                }
            }
        }

        fun isDynamicVariableCall(): Boolean {
            return text.contains("activity_name()") || text.contains("activity_status()") || text.contains("player_status()")
        }

        /**
         * Builds the text logged by the unrecognized-line warning in init.
         */
        override fun toString(): String {
            return "EzScript{" +
                "script='" + text + '\''.toString() +
                ", line='" + lineNumber + '\''.toString() +
                ", type='" + type + '\''.toString() +
                ", value='" + args + '\''.toString() +
                '}'.toString()
        }
    }


}
