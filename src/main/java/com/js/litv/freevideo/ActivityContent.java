/*
 * Shows one video category as two panes: a submenu of subcategories on the left and a grid of
 * video entries on the right, and opens a player for a chosen entry. Start-up goes through the
 * handler. Message 1025 resolves the category named in the intent, either locally or from the
 * server. Message 1026 may open the player at once for a widget asset, then fills the submenu.
 * loadContentTask then fetches entries, and their result returns as message 1024 to fill the grid.
 * The focus listeners and dispatchKeyEvent share focusArea, focusedSubCatView and
 * focusedContentBox to move focus between the panes and restore it.
 */
package com.js.litv.freevideo;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.js.litv.home.R;
import com.js.litv.freevideo.ui.listener.FreeVideoListener;
import com.normedex.lib.utils.Log;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.freevideo.GetLegacyContent;
import com.normedex.lib.data.freevideo.object.FreeVideoCategoryData;
import com.normedex.lib.data.freevideo.object.FreeVideoContentData;
import com.normedex.lib.data.FreeVideoDataManager;
import com.normedex.lib.view.MessageDialog;
import com.normedex.lib.vod.data.model.VodItem;
import com.normedex.lib.vod.view.BackgroundView;
import com.normedex.lib.vod.view.FreeVideoBox;
import com.normedex.lib.vod.view.FreeVideoCrazyContentView;
import com.normedex.lib.vod.view.LiTVMenuPageView;
import com.normedex.lib.vod.view.MenuButton;
import com.loopj.android.image.SmartImageView;

import app.config2.DataObject;
import app.error.ServiceError;
import app.session2.NetworkChecker;
import display.DisplayActivity;
import ui.item.MenuItem;
import version.VersionChecker;

import java.util.ArrayList;

public class ActivityContent extends DisplayActivity
{
    private FrameLayout  stage             = null;
    private BackgroundView     backgroundView    = null;
    private LiTVMenuPageView       menuView          = null;
    private FreeVideoCrazyContentView contentView = null;
    private ProgressBar        progressBar       = null;
    private Context            context           = null;
    private MessageDialog          dialog            = null;
    private TextView           introView         = null;

    // Indicate which submenu user enter, needs to restore the focus.
    private View               focusedSubCatView = null;
    // Indicate which content user enter, needs to restore the focus.
    private ViewGroup          focusedContentBox = null;
    // Category icon view.
    private SmartImageView     categoryIcon      = null;
    // A block window to prevent users from interacting with this window.
    private ImageView          blockWindow       = null;

    /**
     * category is the top-level category resolved from the intent's categoryId; its id selects the
     * submenu's subcategories and its template picks the grid style, so it must be set before any
     * 1024 message is handled.
     */
    private FreeVideoCategoryData category      = null;
    /**
     * subCategory is the submenu entry whose content the grid shows or is loading; its id is
     * passed to the player as subMenuId.
     */
    private FreeVideoCategoryData subCategory   = null;

    /**
     * Written only by the two focus listeners and read by dispatchKeyEvent to decide what BACK,
     * LEFT and RIGHT do.
     */
    private int            focusArea          = 0; // 0 : sub menu area, 1 : content area

    /**
     * Set by loadContentTask, and cleared after every handler message and on a content failure;
     * while it is true, dispatchKeyEvent consumes every key so focus cannot move while the grid is
     * being replaced.
     */
    boolean loading = false;

    private DataCallback categoryCallback = new DataCallback()
    {
        @Override
        public void Success(DataObject ret)
        {
            // After load categories, send a message to handler to handle
            // intent data.
            String widget_categoryId = ActivityContent.this.getIntent().getStringExtra("categoryId");
            // Runs only after a server load, because loadCategory tried the local lookup first;
            // the same id is looked up again, and an id that is still missing goes to Fail, which
            // shows an error and finishes.
            ActivityContent.this.category = FreeVideoDataManager.getInstance().getCategory(widget_categoryId);
            if(ActivityContent.this.category == null)
            {
                Fail(new ServiceError(ActivityContent.class, 0,
                        "可能是程式產生異常，請將電視重新開啟。如仍有疑慮，請電洽客服：(02)5555-0100",
                        "ERR0x0000522"));
                return;
            }

            // Continues start-up in handleWidgetIntent on the handler's thread rather than inside
            // the data callback.
            ActivityContent.this.handler.sendEmptyMessage(1026);
        }

        @Override
        public void Fail(ServiceError e)
        {
            // When exception occurs, show error dialog and finish current
            // activity.
            showError(true, e, null);
        }
    };

    private FreeVideoListener                          placeholderListener       = new FreeVideoListener()
    {

    };

    // Focus listener for sub menu.
    private View.OnFocusChangeListener menuFocusListener      = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            // Only focus gains on a submenu button matter; they set the intro text to the button
            // title and, unless the early return below applies, reload the grid for that button's
            // category.
            if (hasFocus && v != null)
            {
                focusArea = 0;

                if (v instanceof MenuButton)
                {
                    // Get the FreeVideoCategoryData of current selected view
                    // (convert from object).
                    Object object = ((MenuButton) v).getTag();

                    if (object != null && object instanceof MenuItem)
                    {
                        MenuItem tempMenuItem = (MenuItem) object;
                        Object tempItemData = tempMenuItem.data;

                        introView.setTextColor(Color.WHITE);
                        introView.setText(tempMenuItem.title);

                        if (tempItemData != null && tempItemData instanceof FreeVideoCategoryData)
                        {
                            backgroundView.setFooterVisible(View.INVISIBLE);

                            FreeVideoCategoryData tempCat = (FreeVideoCategoryData) tempItemData;

                            Log.e("FreeVideo (ActivityContent)",
                                    "FreeVideo (ActivityContent) tempCat : " + tempCat);

                            // A different button took focus, so the old one loses its selected
                            // marker before the reload.
                            if (!v.equals(focusedSubCatView))
                            {
                                if (focusedSubCatView != null)
                                    focusedSubCatView.setSelected(false);
                            }
                            else
                            {
                                // The same button regaining focus with the category already shown
                                // (for example after BACK from the grid) returns without
                                // refetching; the same button with a different category falls
                                // through and reloads.
                                if (tempCat.equals(subCategory))
                                {
                                    Log.e("FreeVideo (ActivityContent)",
                                            "FreeVideo (ActivityContent) view the same , but cat not the same ");
                                    Log.e("FreeVideo (ActivityContent)",
                                            "FreeVideo (ActivityContent) focusedSubCat : " + subCategory);
                                    Log.e("FreeVideo (ActivityContent)",
                                            "FreeVideo (ActivityContent) tempCat : " + tempCat);

                                    focusedSubCatView = v;
                                    subCategory = tempCat;
                                    return;
                                }

                                if (focusedSubCatView != null)
                                    focusedSubCatView.setSelected(false);
                            }

                            focusedSubCatView = v;
                            subCategory = tempCat;

                            progressBar.setVisibility(View.VISIBLE);
                            contentView.setVisibility(View.INVISIBLE);

                            // Removing the pending task before posting debounces the reload:
                            // moving through three entries within 500 ms starts only one load, for
                            // the entry where focus rests.
                            handler.removeCallbacks(loadContentTask);
                            handler.postDelayed(loadContentTask, 500);
                        }
                    }
                }
            }
        }
    };

    // Focus listener for content area.
    private View.OnFocusChangeListener contentFocusListener  = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            // A grid box gaining focus marks the content pane as active; the footer play button is
            // shown only while FreeVideo.isMacValid() holds, otherwise it goes back to GONE.
            if (hasFocus && v != null)
            {
                focusArea = 1;
                backgroundView.setFooterVisible(View.VISIBLE);
                if (!FreeVideo.isMacValid())
                    backgroundView.setFooterVisible(View.GONE);

                // Remembered so RIGHT from the menu and the footer button both act on the last
                // focused box.
                focusedContentBox = (ViewGroup) v;
                // Keeps the owning submenu button marked while focus is in the grid.
                if (focusedSubCatView != null)
                    focusedSubCatView.setSelected(true);

                if (v instanceof FreeVideoBox)
                {
                    FreeVideoBox box = (FreeVideoBox) v;
                    if (box != null)
                    {
                        Object object = box.getTag();
                        if (object != null && object instanceof VodItem)
                        {
                            VodItem item = (VodItem) object;
                            Object object_1 = item.data;
                            if (object_1 != null && object_1 instanceof FreeVideoContentData)
                            {
                                FreeVideoContentData entry = (FreeVideoContentData) object_1;
                                // The intro colour depends on the UI version: plain yellow for
                                // version 0, a colour resource for any other version.
                                if (VersionChecker.getUiVersion(context) == 0)
                                {
                                    introView.setTextColor(Color.YELLOW);
                                }
                                else
                                {
                                    VersionChecker.getUiVersion(context);
                                    introView.setTextColor(getResources().getColor(R.color.litv_text_color_yellow_v2));
                                }

                                introView.setText(entry.title);
                            }
                        }
                    }
                }
            }
        }
    };

    private View.OnClickListener                       contentClickListener      = new View.OnClickListener()
 {
     @Override
     public void onClick(View v)
     {
         // A click on a grid box opens the player as a normal (non-widget) launch with the current
         // subcategory id and the entry's asset id.
         if (v != null && v instanceof FreeVideoBox)
         {
             Object object = ((FreeVideoBox) v).getTag();

             if (object != null && object instanceof VodItem)
             {
                 Object object_1 = ((VodItem) object).data;
                 if (object_1 != null && object_1 instanceof FreeVideoContentData)
                 {
                     FreeVideoContentData entry = (FreeVideoContentData) object_1;

                     if (entry != null)
                         openPlayer(false, subCategory.id, entry.asset_id);
                 }
             }
         }
     }
 };

    private Runnable                                   loadContentTask           = new Runnable()
    {
        @Override
        public void run()
        {
            // Keys stay locked until the handler processes the result; the remembered box is
            // cleared because the old boxes are about to be replaced.
            beginLoading();
            focusedContentBox = null;

            // With no subcategory, an empty list is sent as 1024, so the grid is emptied through
            // the same path that ends loading.
            if (subCategory == null)
            {
                handler.obtainMessage(1024, new ArrayList<FreeVideoContentData>()).sendToTarget();
                return;
            }

            Log.d("FreeVideo (ActivityContent)",
                    "FreeVideo (ActivityContent) loadContent : cat id = " + subCategory.id);
            
            // When offline the error finishes the activity instead of leaving an empty grid.
            if (new NetworkChecker(context).isOnline())
                FreeVideoDataManager.getInstance().loadContent(subCategory.id, FreeVideo.deviceId, contentCallback);
            else
            {
                ServiceError e = new ServiceError(ActivityContent.class, 0,
                        "網路異常，請確認網路連線後再試，謝謝！", "ERR0x0000500");
                showError(true, e, null);
            }
        }
    };

    /**
     * Built on the thread that constructs the activity, so every message here runs on the UI
     * thread where the views are touched.
     */
    private Handler                                    handler                   = new Handler()
 {
     @Override
     public void handleMessage(Message msg)
     {
         super.handleMessage(msg);

         switch (msg.what)
         {
         case 1024:
         {
             /** update content view **/

             ArrayList<FreeVideoContentData> entries = (ArrayList<FreeVideoContentData>) msg.obj;

             // Only the template "4X3_WITH_FIRST_LARGE" counts as movie layout; the flag goes to
             // setItems to pick the grid style.
             boolean isMovie = (category.template.equals("4X3_WITH_FIRST_LARGE")) ? true : false;

             Intent intent = getIntent();
             boolean isWidget = false;
             String assetId = "";
             int index = 0;

             // A non-empty assetId extra marks a widget launch whose entry should get focus; a
             // null intent, left by an earlier setIntent(null), means no widget handling.
             if (intent != null)
             {
                 assetId = intent.getStringExtra("assetId");
                 isWidget = (assetId == null || assetId.equals("")) ? false : true;
             }

             ArrayList<VodItem> items = new ArrayList<VodItem>();
             int entryCount = entries.size();
             // Each entry is wrapped in a VodItem that keeps the entry in data, which the click,
             // focus and footer handlers read back.
             for (int i = 0; i < entryCount; i++)
             {
                 FreeVideoContentData entry = entries.get(i);
                 VodItem item = new VodItem();
                 item.data = entry;
                 item.title = entry.title;
                 item.iconUrl = entry.image_url;
                 item.hideTitle = entry.hide_icon_bar;
                 
                 item.index = i;
                 items.add(item);

                 // Example: assetId "A2" with entries A1, A2, A3 gives index 1; no match leaves
                 // index 0, and a repeated id selects the last match.
                 if (isWidget)
                 {
                     if (assetId.equals(entry.asset_id))
                         index = i;
                 }
             }

             contentView.setItems(items, isMovie);

             /** process intent data **/

             if (isWidget)
             {
                 // Puts focus straight into the grid and blocks the menu the same way RIGHT does,
                 // so focus sits on the asset the player was opened for.
                 contentView.setFocusIndex(index);

                 if (focusedSubCatView != null)
                 {
                     focusedSubCatView.setSelected(true);
                     menuView.setFocusable(false);
                     menuView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                 }
             }

             Log.d("FreeVideo (ActivityContent)",
                     "FreeVideo (ActivityContent) update content view");

             // Consumes the launch extras so later reloads triggered by menu focus do not repeat
             // the widget handling.
             setIntent(null);

             contentView.setVisibility(View.VISIBLE);
             progressBar.setVisibility(View.INVISIBLE);

             // The block window is hidden once the grid first fills, which makes the screen
             // interactive.
             blockWindow.setVisibility(View.INVISIBLE);

             break;
         }

         // 1025 starts or restarts the flow from onCreate and onNewIntent.
         case 1025:
             loadCategory();
             break;

         case 1026:
             handleWidgetIntent();
         default:
             break;
         }

         // Runs after every message, including 1025 and 1026, so any of them releases the key
         // lock.
         endLoading();
     }
 };

    private DataCallback contentCallback = new DataCallback()
    {
        @Override
        public void Success(DataObject ret)
        {
            // Any exception while reading the result, such as an unexpected data type, is turned
            // into a Fail with code ERR0x0000519.
            try
            {
                // Send a message after gets FreeVideo content data.
                GetLegacyContent data = (GetLegacyContent) ret.getData();
                ArrayList<FreeVideoContentData> entries = data.result;

                Message message = ActivityContent.this.handler.obtainMessage(1024);
                message.obj = entries;
                message.sendToTarget();
            }
            catch (Exception e)
            {
                e.printStackTrace();

                Fail(new ServiceError(ActivityContent.class, 0,
                        "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5555-0100",
                        "ERR0x0000519"));
            }
        }

        @Override
        public void Fail(ServiceError e)
        {
            endLoading();

            // A still-visible block window means the grid has not filled since launch or the last
            // new intent, so the error finishes the activity; otherwise the old grid stays and
            // only the dialog is shown.
            if (blockWindow.getVisibility() == View.VISIBLE)
                showError(true, e, null);
            else
            {
                endLoading();
                showError(false, e, null);
            }
        }
    };

    private FreeVideoListener                          secondaryListener         = new FreeVideoListener()
    {
        
    };

    /**
     * The local category data is tried first; the server is asked only when that lookup returns
     * null.
     */
    private void loadCategory()
    {
        String widget_categoryId = getIntent().getStringExtra("categoryId");
        category = FreeVideoDataManager.getInstance().getCategory(widget_categoryId);

        // If failed to get local category data, try to get from server.
        if (category == null)
            FreeVideoDataManager.getInstance().loadCategories(FreeVideo.deviceId, categoryCallback);
        else
            handler.sendEmptyMessage(1026);
    }

    /**
     * Instrumentation.sendKeyDownUpSync waits for the event to be handled and cannot be called on
     * the main thread, hence a new thread per key; any exception it throws is only logged.
     */
    public static void sendKey(final int keyCode)
    {
        new Thread()
        {
            public void run()
            {
                try
                {
                    Instrumentation instrumentation = new Instrumentation();
                    instrumentation.sendKeyDownUpSync(keyCode);
                }
                catch (Exception e)
                {
                    Log.e("Exception when sendKeyDownUpSync", e.toString());
                }
            }
        }.start();
    }

    /**
     * Shows a single-button error dialog. With finishOnDismiss the activity closes whether the
     * button is pressed or the dialog is dismissed another way, unless a newer dialog replaced it.
     * onConfirm, if given, runs on the button only.
     */
    private void showError(final boolean finishOnDismiss, ServiceError e, final View.OnClickListener onConfirm)
    {
        // An open dialog is closed first so that only one error dialog shows; by the time its
        // dismiss listener runs, the field points at the new dialog, so it does not finish the
        // activity.
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new MessageDialog(context, null);
        dialog.setContentText("");
        dialog.setContentText(e.getMessage() + "\n" + e.getCode() + "\n");
        dialog.setFirstButton("確定", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing the field before the dismiss listener runs makes that listener's
                // identity check fail, so the activity finishes only here and only once.
                dialog.dismiss();
                dialog = null;
                if(onConfirm!=null)
                    onConfirm.onClick(v);
                
                if (finishOnDismiss) finish();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // Ignores callbacks from a replaced dialog and from a dismissal already handled by
                // the button.
                if (ActivityContent.this.dialog != dialog)
                    return;

                if (ActivityContent.this.dialog != null)
                {
                    ActivityContent.this.dialog.dismiss();
                    ActivityContent.this.dialog = null;
                }

                if (finishOnDismiss)
                    finish();
            }
        });

        dialog.show();
    }

    /**
     * Callers pass an asset id in videoUrl, and it is sent as the assetId extra; request code 768
     * ties the result to onActivityResult.
     */
    private void openPlayer(boolean isWidget, String subMenuId, String videoUrl)
    {
        try
        {
            Intent intent = new Intent(context, NewPlayer.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 不要開啟 activity,
                                                              // 只使用已開啟的.

            Bundle bundle = new Bundle();
            bundle.putBoolean("isWidgetLaunch", isWidget);
            bundle.putString("subMenuId", subMenuId);
            bundle.putString("assetId", videoUrl);
            intent.putExtras(bundle);
            // If starting the player throws, the error dialog is posted to the handler and does
            // not finish, so the browser stays usable.
            startActivityForResult(intent, 768);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            final ServiceError error = new ServiceError(ActivityContent.class, 0,
                    "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5555-0100",
                    "ERR0x0000519");

            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    showError(false, error, null);
                }
            });
        }
    }

    private void handleWidgetIntent()
    {
        // Get intent data for widget.
        Intent intent = getIntent();
        String widget_subMenuId = intent.getStringExtra("subMenuId");
        String widget_videoUrl = intent.getStringExtra("assetId");

        Log.e("FreeVideo (ActivityContent)",
                "FreeVideo (ActivityContent) widgetExtra : assetId=" + widget_videoUrl
                        + ", widget_videoUrl=" + intent.getStringExtra("videoUrl"));

        // When offline, the error finishes the activity, because the submenu was never filled.
        if(new NetworkChecker(context).isOnline())
        {
            boolean isAssetIdValid = true;
            {
                if(widget_videoUrl == null || widget_videoUrl.equals(""))
                    isAssetIdValid = false;
            }
            
            // The player starts before showCategories, so the grid loads behind it; the 1024
            // handler then focuses the same asset.
            if(isAssetIdValid)
                openPlayer(true, widget_subMenuId, widget_videoUrl);
            
            showCategories();
        }
        else
        {
            ServiceError e = new ServiceError(ActivityContent.class, 0,
                    "網路異常，請確認網路連線後再試，謝謝！", "ERR0x0000500");
            showError(true, e, null);
        }
    }

    private void showCategories()
    {
        // get catId for selection of category
        String widget_subMenuId = getIntent().getStringExtra("subMenuId");

        // wrap categories into menu items for setting items into
        // LiTVMenuPageView
        ArrayList<FreeVideoCategoryData> cats = FreeVideoDataManager.getInstance().getSubCategories(category.id);

        ArrayList<MenuItem> items = new ArrayList<MenuItem>();
        boolean isNeedToSearch = false;
        {
            if(widget_subMenuId == null || widget_subMenuId.equals(""))
                isNeedToSearch = false;
            else
                isNeedToSearch = true;
        }

        Log.d("FreeVideo (ActivityContent)",
                "FreeVideo (ActivityContent) startFlow widget_subMenuId = " + widget_subMenuId
                        + " isNeedToSearch = " + isNeedToSearch);

        // The first subcategory becomes the default subCategory and the focus index defaults to 0;
        // a matching subMenuId moves it, with the last match winning. Example: subMenuId "c3"
        // among c1, c2, c3 gives 2. With no subcategories, subCategory is not reassigned.
        int indexToFocus = 0;
        int catCount = cats.size();
        for (int i = 0; i < catCount; i++)
        {
            FreeVideoCategoryData cat = cats.get(i);

            // set up first category as first subcategory by default
            if (i == 0)
                subCategory = cats.get(i);

            MenuItem item = new MenuItem(); // creates and wrap categories into
                                             // menu items

            // put FreeVideoCategoryData into item data.
            item.data = cat;

            // put cat.name into text of item
            item.title = cat.name;
            item.key = cat.id;

            // find category to focus from intent
            if (isNeedToSearch)
            {
                if (cat.id.equals(widget_subMenuId))
                    indexToFocus = i;
            }
            items.add(item);
        }

        menuView.setData(items);
        menuView.focusIndex(indexToFocus);

        /***** startFlow main process *****/
        {
            // Read after focusIndex so BACK and LEFT can return focus to the chosen button; the
            // load is posted after 100 ms and replaces any pending load.
            focusedSubCatView = menuView.getFocusedView();
            focusedContentBox = null;

            progressBar.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.INVISIBLE);

            handler.removeCallbacks(loadContentTask);
            handler.postDelayed(loadContentTask, 100);
        }

        // Reveals the stage that onNewIntent hid while restarting.
        this.stage.setVisibility(View.VISIBLE);
    }

    private void beginLoading()
    {
        loading = true;
    }

    private void endLoading()
    {
        loading = false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // While a content load is pending, every key, BACK included, is consumed here.
        if (loading)
            return true;

        int keyCode = event.getKeyCode();

        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            switch (keyCode)
            {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                // BACK in the grid returns focus to the remembered submenu button and re-enables
                // menu focus, undoing RIGHT's block; in the menu, or with no remembered button,
                // the key goes to the superclass.
                switch (focusArea)
                {
                case 1:
                    if (focusedSubCatView != null)
                    {
                        menuView.setFocusable(true);
                        menuView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

                        focusedSubCatView.setSelected(false);
                        focusedSubCatView.requestFocus();
                        return true;
                    }
                default:
                    break;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
            {
                if (focusArea == 1)
                {
                    // LEFT leaves the grid only from an edge box; from any other box the grid
                    // moves focus itself.
                    if (contentView.isFocusOnEdgeBox())
                    {
                        if (focusedSubCatView != null)
                        {
                            menuView.setFocusable(true);
                            menuView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

                            focusedSubCatView.setSelected(false);
                            focusedSubCatView.requestFocus();
                            return true;
                        }
                    }
                }
                break;
            }

            case KeyEvent.KEYCODE_DPAD_RIGHT:
            {
                // RIGHT from the menu blocks the menu's descendants, so normal navigation cannot
                // return focus to the menu; only the BACK and LEFT branches reopen it.
                if (focusArea == 0)
                {
                    // Put focus state onto sub menu.
                    if (focusedSubCatView != null)
                    {
                        focusedSubCatView.setSelected(true);

                        // Make sure sub menu gains no focus, so that it can to
                        // content area.
                        menuView.setFocusable(false);
                        menuView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                        // Focus to previous content (if any), or to first
                        // content by default.
                        if (focusedContentBox != null)
                            focusedContentBox.requestFocus();
                        else
                            contentView.setFocusIndex(0);

                        return true;
                    }
                }
                break;
            }

            // F11 and the yellow key act like pressing the footer button, which plays the focused
            // entry.
            case KeyEvent.KEYCODE_F11:
            case KeyEvent.KEYCODE_PROG_YELLOW:
                backgroundView.performFooterClick();
                break;
                
            // Red and blue are consumed so they do nothing on this screen.
            case KeyEvent.KEYCODE_PROG_RED:
            case KeyEvent.KEYCODE_PROG_BLUE:
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        String msg = "";
        // 768 is the request code openPlayer uses; on RESULT_OK the grid focuses the player's
        // lastContentIndex (0 if absent), and any other outcome is only logged.
        if (requestCode == 768)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                if (intent != null)
                {
                    int lastPlayIndex = intent.getIntExtra("lastContentIndex", 0);

                    Log.e("FreeVideo (ActivityContent)",
                            "FreeVideo (ActivityContent) robin player onActivityResult index = "
                                    + lastPlayIndex);

                    contentView.setFocusIndex(lastPlayIndex);
                    return;
                }
                else
                    msg = "FreeVideo (ActivityContent) robin player onActivityResult RESULT_OK, but intent  = " + intent;
            }
            else
                msg = "FreeVideo (ActivityContent) robin player onActivityResult NOT OK : " + resultCode;
        }
        else
            msg = "FreeVideo (ActivityContent) robin player onActivityResult requestCode Not match";

        Log.e("FreeVideo (ActivityContent)", msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        /*** setup content view ***/

        try
        {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The layout is chosen by UI version: version 0 gets the original layout, any other
        // version gets the v2 layout.
        if (VersionChecker.getUiVersion(this) == 0)
        {
            setContentView(R.layout.fvo_activity_content);
        }
        else
        {
            VersionChecker.getUiVersion(this);
            setContentView(R.layout.fvo_activity_content_v2);

        }

        Log.d("FreeVideo (ActivityContent)",
                "FreeVideo (ActivityContent) life onCreate ");

        context = this;
        stage = (FrameLayout) findViewById(R.id.activity_content_stage);

        // set a block window to prevent user from interacting with the screen
        // before loading data.
        blockWindow = (ImageView) findViewById(R.id.block_window);
        // Stays visible until the first grid fill or onStop, and contentCallback.Fail reads it to
        // decide whether to finish.
        blockWindow.setVisibility(View.VISIBLE);

        // background view object
        backgroundView = (BackgroundView) findViewById(R.id.litv_background_view);
        backgroundView.setBreadcrumbIconVisible(View.VISIBLE);
        String playVideoTitle = context.getResources().getString(R.string.movie_info_detail_play_video);
        // The footer button plays the entry in the remembered grid box, and only when both that
        // box and a subcategory are set.
        backgroundView.setFooterButton(playVideoTitle, new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (focusedContentBox != null && subCategory != null)
                {
                    if (focusedContentBox instanceof FreeVideoBox)
                    {
                        Object object = focusedContentBox.getTag();

                        if (object != null && object instanceof VodItem)
                        {
                            Object object_1 = ((VodItem) object).data;
                            if (object_1 != null && object_1 instanceof FreeVideoContentData)
                            {
                                FreeVideoContentData entry = (FreeVideoContentData) object_1;

                                openPlayer(false, subCategory.id, entry.asset_id);
                            }
                        }
                    }
                }
            }
        });

        // Starts hidden; the content focus listener shows it.
        backgroundView.setFooterVisible(View.GONE);

        // menu pageView object
        focusedSubCatView = null;
        menuView = (LiTVMenuPageView) findViewById(R.id.litv_menu_view);
        menuView.setOnItemFocusChangeListener(menuFocusListener);
        // A click on a submenu entry injects DPAD_RIGHT, reusing the RIGHT branch of
        // dispatchKeyEvent to move focus into the grid.
        menuView.setOnItemClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendKey(KeyEvent.KEYCODE_DPAD_RIGHT);
            }
        });

        // content pageView object
        categoryIcon = (SmartImageView) findViewById(R.id.category_icon);
        introView = (TextView) findViewById(R.id.introduction);
        introView.setSelected(true);

        contentView = (FreeVideoCrazyContentView) findViewById(R.id.free_video_content_view);
        contentView.setVisibility(View.INVISIBLE);
        contentView.setOnItemClickListener(contentClickListener);
        contentView.setOnItemFocusChangeListener(contentFocusListener);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        /** get intent data **/

        Intent intent = getIntent();
        String breadcrumb = intent.getStringExtra("breadcrumb");

        String categoryIconUrl = intent.getStringExtra("categoryIconUrl");
        if (categoryIconUrl != null)
            categoryIcon.setImageUrl(categoryIconUrl);

        // show breadcrumb on background view.
        if (breadcrumb != null)
        {
            backgroundView.setBreadcrumbIconVisible(View.VISIBLE);
            backgroundView.setBreadcrumbTitle(breadcrumb);
            backgroundView.setSelected(true);
        }

        // Start-up runs as a handler message, so it is processed after onCreate returns, with all
        // the views above already bound.
        if (new NetworkChecker(context).isOnline())
            handler.sendEmptyMessage(1025);
        else
        {
            ServiceError e = new ServiceError(ActivityContent.class, 0,
                    "網路異常，請確認網路連線後再試，謝謝！", "ERR0x0000500");
            showError(true, e, null);
        }
    }

    @Override
    protected void onDestroy()
    {
        Log.d("FreeVideo (ActivityContent)",
                "FreeVideo (ActivityContent) life onDestroy ");

        // Drops any pending content load so it cannot run after destruction; an open dialog is
        // closed before the activity goes.
        handler.removeCallbacks(loadContentTask);

        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
            dialog = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        Log.d("FreeVideo (ActivityContent)",
                "FreeVideo (ActivityContent) life onNewIntent ");

        super.onNewIntent(intent);

        // A new intent resets the screen to its loading state and reruns start-up with the new
        // extras; the stage stays hidden until showCategories reveals it.
        if (new NetworkChecker(context).isOnline())
        {
            blockWindow.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            stage.setVisibility(View.INVISIBLE);

            setIntent(intent);
            handler.sendEmptyMessage(1025);
        }
        else
        {
            ServiceError e = new ServiceError(ActivityContent.class, 0,
                    "網路異常，請確認網路連線後再試，謝謝！", "ERR0x0000500");
            showError(true, e, null);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        Log.d("FreeVideo (ActivityContent)",
                "FreeVideo (ActivityContent) life onPause ");
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        Log.d("FreeVideo (ActivityContent)",
                "FreeVideo (ActivityContent) life onRestart ");
    }

    @Override
    protected void onResume()
    {
        Log.d("FreeVideo (ActivityContent)",
                "FreeVideo (ActivityContent) life onResume ");
        // Applies a fade transition each time the activity comes back to the front.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        Log.d("FreeVideo (ActivityContent)",
                "FreeVideo (ActivityContent) life onStart ");
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        Log.d("FreeVideo (ActivityContent)",
                "FreeVideo (ActivityContent) life onStop ");

        // Hiding the block window when the activity is covered, for example by a player opened
        // before the grid filled, keeps the screen from staying blocked on return; it also means a
        // later content failure shows an error without finishing.
        blockWindow.setVisibility(View.INVISIBLE);

        super.onStop();
    }

}
