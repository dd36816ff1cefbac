/*
 * Shows a full-screen system overlay window that records key presses and lets the user see which
 * key codes a device delivers. The launching activity only asks for the overlay permission or
 * creates the overlay, then finishes, and the overlay lives on through the application context.
 * The overlay's dispatchKeyEvent routes each key to a per-code cell, creating one on first sight,
 * saving the list of seen codes in shared preferences and laying the cells out as a near-square
 * grid. Saved codes are restored, sorted, when the overlay is built, and two releases of Back or
 * Escape within a second remove the window and clear the singleton.
 */
package com.normedex.test.deviceinfo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

import display.DisplayActivity;

public class KeyCodeTest extends DisplayActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Settings.canDrawOverlays only exists from M on, so earlier versions go straight to
        // creating the overlay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                try {
                    // On this path the activity finishes without an overlay, which is only created
                    // on a later launch once the check passes.
                    startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
                } catch (Exception e) {
                    e.printStackTrace();

                    try {
                        // The retry names this package in the intent data, so the settings page
                        // opens for this app.
                        Intent it = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        it.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(it);
                    } catch (Exception e2) {
                        e2.printStackTrace();

                        // Used only when neither settings intent can be started.
                        KeyOverlay.getInstance(this);
                    }
                }

                finish();

                return;
            }
        }

        // The overlay holds the application context, so finishing this activity right away leaves
        // it on screen.
        KeyOverlay.getInstance(this);

        finish();
    }

    private static class KeyOverlay {
        /**
         * One grid tile per key code, showing its name, code and down/up counts; the constructor
         * also adds the tile to the grid and resizes every existing tile.
         */
        public class KeyCell {
            final String label;
            boolean pressed;
            int downCount;
            int upCount;
            TextView view;

            Runnable resetColor = new Runnable() {
                @Override
                public void run() {
                    view.setBackgroundColor(0xffffff9f);
                }
            };

            void handleKey(KeyEvent event) {
                // Cancelling first keeps a reset queued by an earlier down from recolouring the
                // tile after this event.
                view.removeCallbacks(resetColor);

                if(KeyEvent.ACTION_DOWN == event.getAction()) {
                    pressed = true;
                    view.setBackgroundColor(0xffefef00);
                    // The down colour is swapped for a second colour on the next pass of the
                    // message queue, and that colour stays until the release sets white.
                    view.postDelayed(resetColor, 0);
                    downCount++;
                } else if(KeyEvent.ACTION_UP == event.getAction()) {
                    pressed = false;
                    view.setBackgroundColor(Color.WHITE);
                    upCount++;
                } else {
                    // Actions other than down and up leave the counts and text unchanged.
                    return;
                }

                // The label already ends in the code, so key 66 after three downs and two ups
                // reads "ENTER", a new line, then "(66)d/u:3/2".
                view.setText(String.format("%sd/u:%d/%d", label, downCount, upCount));
                overlay.invalidate();
            }

            KeyCell(int keyCode) {
                // The first cell hides the "click any key" hint for good.
                hintView.setVisibility(View.GONE);

                String keyName = KeyEvent.keyCodeToString(keyCode);

                if(keyName.startsWith("KEYCODE_"))
                    keyName = keyName.substring(8);

                label = keyName + "\n" + "(" + keyCode + ")";

                view = new TextView(context);
                view.setTextColor(Color.BLACK);
                view.setText(String.format("%sd/u:%d/%d", label, downCount, upCount));
                view.setGravity(Gravity.CENTER);

                // Both callers put the new cell into keyCells only after construction, so one is
                // added to the count.
                int c = 1 + keyCells.size();

                // Grid large enough for all cells, favouring the longer side of the visible area
                int col = (int) Math.pow(c, 0.5);
                // For c = 5, floor(sqrt 5) = 2 and 2x2 is too small, so on a wide area col becomes
                // 3 and 3x2 fits; c = 7 needs both steps and gets 3x3.
                int row = col;

                if(col * col < c) {
                    if(visibleRect.width() > visibleRect.height()) {
                        col++;
                    } else {
                        row++;
                    }
                }

                if(col * row < c) {
                    if(visibleRect.width() > visibleRect.height()) {
                        row++;
                    } else {
                        col++;
                    }
                }

                // Cells built before the first layout see an empty visibleRect and get zero size
                // until the layout listener resizes them.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(visibleRect.width() / col, visibleRect.height() / row);

                grid.setRowCount(col * row);
                grid.setColumnCount(col);

                // A 1920-pixel-wide area with 3 columns gives 640 / 18 = 35 by integer division,
                // so a text size of 41.
                view.setTextSize(6 + visibleRect.width() / col / 18);

                grid.addView(view, params);

                // Existing cells are resized too, since adding one may change the column and row
                // counts.
                for(KeyCell cell : keyCells.values()) {
                    LayoutParams p = cell.view.getLayoutParams();

                    cell.view.setTextSize(6 + visibleRect.width() / col / 18);

                    p.width = visibleRect.width() / col;
                    p.height = visibleRect.height() / row;

                    cell.view.setLayoutParams(p);
                }
            }
        }

        Context context;
        FrameLayout overlay;
        TextView hintView;
        Toast toast;
        /**
         * Maps each key code to its cell; a code gets a cell once and keeps it for the overlay's
         * life.
         */
        Map<Integer, KeyCell> keyCells;
        /**
         * Created on the thread building the overlay, the activity's main thread via onCreate, so
         * posted runnables run there.
         */
        Handler handler = new Handler();
        GridLayout grid;
        Rect visibleRect = new Rect();
        boolean backPressed;
        SharedPreferences.Editor editor;
        /**
         * The array written back to preferences; new codes are appended to it, and it keeps any
         * entries skipped on restore.
         */
        JSONArray savedKeys;

        private static KeyOverlay instance;

        private static void setInstance(KeyOverlay newInstance) {
            instance = newInstance;
        }

        static KeyOverlay getInstance(Context context) {
            return ensureInstance(context);
        }

        private static KeyOverlay ensureInstance(Context context) {
            if(instance == null) {
                // The application context keeps the overlay from holding the finishing activity,
                // and later calls return this instance without adding a second window.
                instance = new KeyOverlay(context.getApplicationContext());
            }

            return instance;
        }

        private KeyOverlay(Context context) {
            this.context = context;

            toast = Toast.makeText(this.context, "check again to back", Toast.LENGTH_SHORT);

            overlay = new FrameLayout(this.context) {
                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {
                    int keyCode = event.getKeyCode();

                    // Back or Escape released twice within a second closes the overlay
                    if((KeyEvent.KEYCODE_BACK == keyCode || KeyEvent.KEYCODE_ESCAPE == keyCode) && event.getAction() == KeyEvent.ACTION_UP) {
                        // The second release within the second removes the window and clears the
                        // singleton so the next launch builds a fresh overlay; it returns before
                        // the cell update, so this release is not counted.
                        if(backPressed) {
                            ((WindowManager)KeyOverlay.this.context.getSystemService(Context.WINDOW_SERVICE))
                                    .removeView(KeyOverlay.this.overlay);

                            setInstance(null);

                            return true;
                        } else {
                            backPressed = true;
                            toast.show();

                            // Each first release arms a one-second timer that clears the flag, so
                            // a later release starts over.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    backPressed = false;
                                }
                            }, 1000);
                        }
                    }

                    // The first Back or Escape release falls through and is counted like any other
                    // key.
                    KeyCell cell = keyCells.get(keyCode);

                    if(cell == null) {
                        cell = new KeyCell(keyCode);
                        keyCells.put(keyCode, cell);

                        savedKeys.put(keyCode);

                        // The whole array is rewritten and committed synchronously on every new
                        // code.
                        editor.putString("keycodes", savedKeys.toString());
                        editor.commit();
                    }

                    cell.handleKey(event);

                    // Returning true marks every key dispatched to this window as handled.
                    return true;
                }
            };

            hintView = new TextView(context);
            hintView.setGravity(Gravity.CENTER);
            hintView.setHint("click any key");

            overlay.addView(hintView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            keyCells = new HashMap<Integer, KeyCell>();

            grid = new GridLayout(this.context);

            SharedPreferences prefs = context.getSharedPreferences("keycodes", Context.MODE_PRIVATE);

            editor = prefs.edit();

            JSONArray keyCodes;

            try {
                keyCodes = new JSONArray(prefs.getString("keycodes", "[]"));
            } catch (Exception e) {
                // A stored string that is not a JSON array falls back to an empty list.
                keyCodes = new JSONArray();
            }

            savedKeys = keyCodes;

            // Restore previously seen key codes, skipping entries that are not integers
            int skipItems = 0;
            int[] copyItems = new int[keyCodes.length()];

            for(int i = 0; i < keyCodes.length(); i++) {
                try {
                    // Writing at i - skipItems packs valid values to the front: [66, "a", 19]
                    // fills 66 and 19, the copy keeps two entries, and sorting gives 19, 66.
                    copyItems[i - skipItems] = keyCodes.getInt(i);
                } catch (Exception e) {
                    skipItems++;
                }
            }

            int[] sortedItems = Arrays.copyOf(copyItems, copyItems.length - skipItems);

            Arrays.sort(sortedItems);

            // Restored cells are built, and so added to the grid, in ascending code order.
            for(int keyCode : sortedItems) {
                keyCells.put(keyCode, new KeyCell(keyCode));
            }

            FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);

            overlay.addView(grid, lparams);

            overlay.setBackgroundColor(Color.WHITE);

            WindowManager winMgr = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);

            WindowManager.LayoutParams params;

            // Older versions use TYPE_PHONE.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // No FLAG_NOT_FOCUSABLE is set, so the window can take input focus, which is how
                // the overlay's dispatchKeyEvent receives keys.
                params = new WindowManager.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
            } else {
                params = new WindowManager.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
            }

            winMgr.addView(overlay, params);

            // Cell sizes depend on the grid's on-screen area, known only after layout, so every
            // cell is resized whenever that area changes.
            grid.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    Rect rect = new Rect();

                    grid.getGlobalVisibleRect(rect);

                    // Without this check each resize, which sets layout params again, would rerun
                    // the resize on the next layout pass.
                    if(visibleRect.equals(rect))
                        return;

                    visibleRect = rect;

                    // Posted so the layout params change after the current layout callback
                    // returns.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Here every cell is already in keyCells, so none is added to the
                            // count, and an empty map leaves the grid untouched.
                            int c = keyCells.size();

                            if(0 == c)
                                return;

                            int col = (int) Math.pow(c, 0.5);
                            int row = col;

                            if(col * col < c) {
                                if(visibleRect.width() > visibleRect.height()) {
                                    col++;
                                } else {
                                    row++;
                                }
                            }

                            if(col * row < c) {
                                if(visibleRect.width() > visibleRect.height()) {
                                    row++;
                                } else {
                                    col++;
                                }
                            }

                            grid.setRowCount(col * row);
                            grid.setColumnCount(col);

                            for(KeyCell cell : keyCells.values()) {
                                LayoutParams p = cell.view.getLayoutParams();

                                p.width = visibleRect.width() / col;
                                p.height = visibleRect.height() / row;

                                cell.view.setTextSize(6 + visibleRect.width() / col / 18);

                                cell.view.setLayoutParams(p);
                            }
                        }
                    });
                }
            });
        }
    }
}
