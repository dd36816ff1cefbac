/*
 * Keeps an ordered queue of AuthCallback handlers keyed by string and drains it once, delivering
 * either a failure or a success to each handler in registration order. addCallback appends the key
 * to a list and maps it to its handler. callbackFail and callbackSuccess pop keys from the front
 * of the list, remove the matching handler from the map and invoke it. The calling flag rejects a
 * second drain that starts while one is running. A null or empty key, or a key with no handler,
 * ends the drain and discards everything still queued.
 */
package app.callback2;

import com.normedex.lib.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

// 獨立非靜態通用 CallbackQueue 機制

// 本類別為獨立一般類別使用。

public class CallbackQueue {
    /**
     * Holds the keys in delivery order; the same key may appear more than once.
     */
    public ArrayList keys = null;
    /**
     * Maps each key to its handler; a repeated key keeps only the handler added last.
     */
    public HashMap callbacks = null;

    /**
     * True only while a drain loop runs, so a handler that calls callbackFail or callbackSuccess
     * from inside its callback is logged and ignored.
     */
    private boolean calling = false; // check isCallbacking

    public CallbackQueue() {
        keys = new ArrayList();
        callbacks = new HashMap();
    }

    private void clearAll() {
        keys.clear();
        callbacks.clear();
    }

    /**
     * Registering key "a" twice queues ["a","a"] but maps only the second handler. The first pop
     * removes and runs that handler. The second pop finds no handler and clears the whole queue.
     */
    public void addCallback(String key, InitHandler.AuthCallback cb) {
        keys.add(key);
        callbacks.put(key, cb);
    }

    // 依序執行已註冊 AuthCallback 的 onAuthFailure，遇到無效項目時清空佇列
    public void callbackFail(String status, String msg) {
        if (calling) {
            Log.warn("DevTrace",
                    "DevTrace callbackFail is fail, isCallbacking = "
                            + calling);
            return;
        }

        calling = true;
        boolean isFinish = false;

        // The size is checked on every pass, so handlers added by addCallback during delivery are
        // run in this same drain.
        while (!isFinish) {
            if (keys.size() > 0) {
                String key = (String) keys.remove(0);
                if (key != null && !key.equalsIgnoreCase("")) {
                    // Removing the entry from the map, not just reading it, means each handler
                    // fires at most once per registration.
                    InitHandler.AuthCallback m_callback = (InitHandler.AuthCallback) callbacks.remove(key);
                    if (m_callback != null) {
                        m_callback.onAuthFailure(status, msg);
                    } else {
                        // some problem
                        isFinish = true;
                        clearAll();
                    }
                } else {
                    // some problem
                    isFinish = true;
                    clearAll();
                }
            } else {
                isFinish = true;
            }
        }

        calling = false;
    }

    // 依序執行已註冊 AuthCallback 的 onAuthSuccess，遇到無效項目時清空佇列
    public void callbackSuccess() {
        if (calling) {
            Log.warn("DevTrace",
                    "DevTrace callbackSuccess is fail, isCallbacking = "
                            + calling);
            return;
        }

        calling = true;

        boolean isFinish = false;

        while (!isFinish) {
            if (keys.size() > 0) {
                String key = (String) keys.remove(0);
                // Same validation as callbackFail: a bad entry stops delivery and drops every
                // later registration without calling it.
                if (key != null && !key.equalsIgnoreCase("")) {
                    InitHandler.AuthCallback m_callback = (InitHandler.AuthCallback) callbacks.remove(key);
                    if (m_callback != null) {
                        m_callback.onAuthSuccess();
                    } else {
                        // some problem
                        isFinish = true;
                        clearAll();
                    }
                } else {
                    // some problem
                    isFinish = true;
                    clearAll();
                }
            } else {
                isFinish = true;
            }
        }
        calling = false;
    }
}
