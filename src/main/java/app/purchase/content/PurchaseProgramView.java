/*
 * Renders a two-column purchase screen driven by D-pad keys: a paged list of package groups on the
 * left and the paged packages of the focused group on the right. In webview-purchase mode the
 * right side is instead a description panel with a single purchase button. setData splits the
 * incoming group list into pages of seven and fills both columns, and onKeyEvent and the click
 * listeners then move a shared cursor (programPage/programFocus and contentPage/contentFocus)
 * between columns and pages. Every highlight change follows one order: clearHighlight restyles the
 * row named by the current focusMode and indexes, the indexes or mode change, then
 * highlightFocused paints the new row. A chosen package is reported to the activity's purchase
 * mode by absolute index, while the webview button stores the selection in DataWarehouse and opens
 * the purchase route matching the project's mode; PurchaseMode.IS_ENABLE_ACG_SERVER decides
 * whether the ACG data or the plain group data is used throughout.
 */
package app.purchase.content;

import static app.purchase.content.PurchaseContentType.PROGRAM_CONTENT;
import static app.purchase.content.PurchaseContentType.PROGRAM_CONTENT_FOR_WEBVIEW_PURCHASE;
import static app.purchase.content.PurchaseContentType.PURCHASE_PROGRAM;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.BuildInfo;
import version.VersionChecker;
import billing.ProjectSpecialCaseHandler;
import com.js.litv.purchase.data.DataClass.AcgGroupPackageInfo;
import com.js.litv.purchase.data.DataClass.AcgGroupPackageInfoList;
import com.js.litv.purchase.data.DataClass.AcgPackageInfo;
import com.js.litv.purchase.data.DataClass.GroupPackageInfo;
import com.js.litv.purchase.data.DataClass.GroupPackageInfoList;
import com.js.litv.purchase.data.DataClass.PackageInfo;
import com.js.litv.purchase.data.DataWarehouse;
import com.js.litv.purchase.data.PurchaseMode;
import com.js.litv.purchase.face.PurchaseActivity;
import com.normedex.lib.utils.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class PurchaseProgramView extends FrameLayout {

    private final String logTag = "JSPurchase(PurchaseProgram)";
    private View rootView = null;
    private Field reflectedField = null;
    private PurchaseActivity activity = null;
    private PurchaseArea listener = null;

    /**
     * Rows per page in both columns; the layout provides row views with id suffixes 0 to 6 to
     * match, and every absolute index is page times this value plus row.
     */
    private final int GROUP_PACKAGE_PAGE_SIZE = 7;

    private final int MAX_GROUP_PACKAGE_ITEM_COUNT = GROUP_PACKAGE_PAGE_SIZE;

    private final int MAX_PROGRAM_ITEM_COUNT = GROUP_PACKAGE_PAGE_SIZE;

    /**
     * Which column owns key focus: the program list, the content rows, or the single webview
     * purchase button; clearHighlight and highlightFocused style only the element this mode points
     * at.
     */
    private PurchaseContentType focusMode = PurchaseContentType.PURCHASE_PROGRAM;

    /**
     * Row of the focused group within the current program page, 0 to 6; the group's absolute index
     * is programPage * 7 + programFocus.
     */
    private int programFocus = 0;

    /**
     * Index of the program page currently shown, used as the key into groupPackagePages or
     * acgGroupPages.
     */
    private int programPage = 0;

    /**
     * Row of the focused package within the current content page; selectPackage may briefly set it
     * negative to mean no package is chosen.
     */
    private int contentFocus = 0;

    /**
     * Index of the content page currently shown, used as the key into packagePages or
     * acgPackagePages.
     */
    private int contentPage = 0;

    // UI
    private LinearLayout normalLayout;
    private RelativeLayout webviewLayout;

    private TextView programTitle = null;
    private ImageView appArrowUp = null;
    private ImageView appArrowDown = null;
    /**
     * The four arrays below hold the left-column row views, bound by numbered resource id in
     * bindViews; appIndicators mark which group's packages are shown on the right.
     */
    private final LinearLayout[] appButtons = new LinearLayout[MAX_GROUP_PACKAGE_ITEM_COUNT];
    private final TextView[] appNames = new TextView[MAX_GROUP_PACKAGE_ITEM_COUNT];
    private final TextView[] appInfos = new TextView[MAX_GROUP_PACKAGE_ITEM_COUNT];
    private final ImageView[] appIndicators = new ImageView[MAX_GROUP_PACKAGE_ITEM_COUNT];

    private ImageView programArrowUp = null;
    private ImageView programArrowDown = null;
    /**
     * Right-column row views, one per visible package, filled by refreshContent from the current
     * content page.
     */
    private final LinearLayout[] programButtons = new LinearLayout[MAX_PROGRAM_ITEM_COUNT];
    private final TextView[] programInfos = new TextView[MAX_PROGRAM_ITEM_COUNT];
    private final TextView[] programPrices = new TextView[MAX_PROGRAM_ITEM_COUNT];
    /**
     * Shown by setParentView and hidden once setData finishes; checkDataReady reads its visibility
     * to tell whether data has arrived.
     */
    private ProgressBar loadingBar = null;

    /**
     * Receives view focus in setParentView so key events reach this screen before any row is
     * highlighted.
     */
    private Button focusButton = null;
    private TextView packageDetail = null;
    private TextView packageStatement = null;
    private Button webviewPurchaseButton = null;

    // DATA
    private final SparseArray groupPackagePages = new SparseArray();
    private final SparseArray acgGroupPages = new SparseArray();
    private final SparseArray packagePages = new SparseArray();
    private final SparseArray acgPackagePages = new SparseArray();

    /**
     * Drawable and colour resource ids loaded once in inflateLayout; the app-button values give
     * the focused, selected (focus moved to content) and unfocused looks of a left row.
     */
    private int webviewBtnFocusBg = 0;
    private int webviewBtnBg = 0;
    private int programBtnFocusAlt = 0;
    private int contentBtnBg = 0;
    private int contentBtnFocusBg = 0;
    private int appBtnFocusBg = 0;
    private int appBtnBg = 0;
    private int appBtnUnfocusBg = 0;

    private int focusTextColor = 0;
    private int normalTextColor = 0;
    private int unfocusTextColor = 0;

    /**
     * Touch on a left row: its Integer tag is the row index set in bindViews, and the click
     * focuses that group and reloads its packages on the right.
     */
    private final OnClickListener programClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            try {

                // Clears the row the current mode points at before focus moves, so two rows never
                // look focused at once.
                clearHighlight();
                final int i = (Integer) v.getTag();

                if (focusMode == PURCHASE_PROGRAM) {
                    setPurchaseProgramBtnFocus(i);
                } else if (focusMode == PROGRAM_CONTENT) {
                    // 從內容選列表轉頁到左邊選單後，移動到頁面
                    clearHighlight();
                    // A tap on the left while content had focus returns focus to the program list
                    // before the new row is highlighted.
                    focusMode = PURCHASE_PROGRAM;
                    setPurchaseProgramBtnFocus(i);
                }

                Log.e(logTag, "purchaseProgramBtnClickListener, focusMode=" + focusMode);
                // A newly chosen group always starts with its first package row.
                contentFocus = 0;

                refreshContent();
                PurchaseProgramView.this.listener.showContent();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Touch on a right row: the first tap moves focus there and a second tap on the same row
     * commits the purchase choice.
     */
    private final OnClickListener contentClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            try {

                final int i = (Integer) v.getTag();
                // Only a tap on the row that already has focus commits; with page 1, row 2 in the
                // left column and row 3 in the right, this passes pIndex 9 and cIndex 3.
                if (i == contentFocus) {
                    int pIndex = (programPage * MAX_PROGRAM_ITEM_COUNT) + programFocus;
                    int cIndex = (contentPage * MAX_PROGRAM_ITEM_COUNT) + contentFocus;
                    activity.purchaseMode.choosePackage(pIndex, cIndex);
                }
                clearHighlight();
                if (focusMode == PURCHASE_PROGRAM) {
                    // From the program list, focus moves into content only if the group has at
                    // least one package; the left row is then drawn in its selected style.
                    if (getProgramContentPageData().size() > 0) {
                        // focus
                        highlightSelected();
                        contentFocus = i;
                        focusMode = PROGRAM_CONTENT;
                        highlightFocused();
                    }
                } else if (focusMode == PROGRAM_CONTENT) {
                    clearHighlight();
                    contentFocus = i;
                    highlightFocused();
                }
                Log.e(logTag, "programContentBtnClickListener, focusMode=" + focusMode);
                PurchaseProgramView.this.listener.showContent();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Handles the webview purchase button: records the focused group and the first package of its
     * current content page in DataWarehouse, then opens the first purchase route whose project
     * mode check passes.
     */
    private final OnClickListener webviewClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e(logTag, "purchaseContentForWebviewPurchaseBtnClickListener");
            try {
                // A failure while storing the selection is logged and the purchase route is still
                // opened below.
                DataWarehouse.getInstnce().setSelectedAcgGroupPackageInfo((AcgGroupPackageInfo) getAcgPurchaseProgramPageData().get(programFocus));
                DataWarehouse.getInstnce().setAcgPackageInfo((AcgPackageInfo) getAcgProgramContentPageData().get(0));
            } catch (Exception e) {
                e.printStackTrace();
            }

            final String programTitle = acgProgramTitle(programFocus);
            final String programData = acgProgramThirdPartyData(programFocus);
            int pIndex = (programPage * MAX_PROGRAM_ITEM_COUNT) + programFocus;
            int cIndex = (contentPage * MAX_PROGRAM_ITEM_COUNT) + contentFocus;
            // Each mode check is tried in turn and only the first match runs; when none matches
            // the click opens nothing.
            if (ProjectSpecialCaseHandler.isDefaultPurchase(getContext())) {
                activity.purchaseMode.openBandottWebView(programTitle, programData);
            } else if (ProjectSpecialCaseHandler.isMode8Purchase(getContext())) {
                // This route receives the first package of the current content page rather than
                // the focused row.
                activity.purchaseMode.openGoogleIab((AcgPackageInfo) getAcgProgramContentPageData().get(0));
            } else if (ProjectSpecialCaseHandler.isMode3Purchase(getContext())) {
                activity.purchaseMode.openCnsWebView(programTitle, programData);
            } else if (ProjectSpecialCaseHandler.isMode4Purchase(getContext())) {
                // The QR-code routes receive absolute group and package indexes, computed as page
                // * 7 + row for each column.
                activity.purchaseMode.openTbcPurchaseQrCode(pIndex, cIndex, programTitle, programData);
            } else if (ProjectSpecialCaseHandler.isMode9Purchase(getContext())) {
                activity.purchaseMode.openTbcDmgPurchaseQrCode(pIndex, cIndex, programTitle, programData);
            } else if (ProjectSpecialCaseHandler.isMode5Purchase(getContext())) {
                activity.purchaseMode.openNcdPurchaseView(programTitle, programData, acgContentVendorId(contentFocus));
            } else if (ProjectSpecialCaseHandler.isMode6Purchase(getContext())) {
                activity.purchaseMode.openTbcBandottWebView(programTitle, programData);
            } else if (ProjectSpecialCaseHandler.isMode7Purchase(getContext())) {
                activity.purchaseMode.openTipHaTvPurchaseView(programTitle, programData, acgContentVendorId(contentFocus));
            } else if (ProjectSpecialCaseHandler.isMode11Purchase(getContext())) {
                activity.purchaseMode.openCycPurchaseQrCode(pIndex, cIndex, programTitle, programData);
            }
        }
    };

    /**
     * Inflation must come first because bindViews looks every view up in rootView, and
     * applyLayoutMode needs the two layouts that bindViews finds.
     */
    public PurchaseProgramView(PurchaseActivity activity, PurchaseArea listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;


        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate layout.
        inflateLayout(layoutInflater);

        // bind element.
        bindViews();

        // apply layout mode.
        applyLayoutMode();
    }

    /**
     * Splits the group list into pages of seven: 14 groups give pages 0 and 1 with seven each,
     * while 5 groups give pageNumber 0 and page 0 is the incoming list itself.
     */
    private void paginateGroupPackages(GroupPackageInfoList groupPackages) {
        groupPackagePages.clear();
        ArrayList<GroupPackageInfo> list = (ArrayList<GroupPackageInfo>) groupPackages.getList();

        // Integer division counts only full pages; a list shorter than seven yields 0 and takes
        // the else branch.
        int pageNumber = list.size() / GROUP_PACKAGE_PAGE_SIZE;
        if (pageNumber > 0) {
            for (int i = 0; i < pageNumber; ++i) {
                ArrayList<GroupPackageInfo> oneGroupPackage = new ArrayList<GroupPackageInfo>();
                for (int j = 0; j < GROUP_PACKAGE_PAGE_SIZE; ++j) {
                    oneGroupPackage.add(j, list.get(i * GROUP_PACKAGE_PAGE_SIZE + j));
                }
                groupPackagePages.put(i, oneGroupPackage);
            }
        } else if (pageNumber <= 0) {
            groupPackagePages.put(0, list);
        }
    }

    /**
     * The following accessors read field values from the current page (programPage or
     * contentPage), so their index is a row within that page, not an absolute index.
     */
    private String acgContentName(int index) {
        ArrayList<AcgPackageInfo> packageList = getAcgProgramContentPageData();
        return packageList.get(index).getName();
    }

    private String acgContentPrice(int index) {
        ArrayList<AcgPackageInfo> packageList = getAcgProgramContentPageData();
        return packageList.get(index).getSelling_price();
    }

    private String contentPackageName(int index) {
        ArrayList<PackageInfo> packageList = getProgramContentPageData();
        return packageList.get(index).getPackageName();
    }

    private String acgContentVendorId(int index) {
        ArrayList<AcgPackageInfo> packageList = getAcgProgramContentPageData();
        return packageList.get(index).getVendor_package_id();
    }

    private String contentPrice(int index) {
        ArrayList<PackageInfo> packageList = getProgramContentPageData();
        return packageList.get(index).getPrice();
    }

    private String acgProgramDescription(int index) {
        ArrayList<AcgGroupPackageInfo> list = getAcgPurchaseProgramPageData();
        return list.get(index).getDescription();
    }

    /**
     * A missing subtitle is returned as an empty string so refreshPrograms can hide the info line
     * with a plain equals check.
     */
    private String acgProgramSubTitle(int index) {
        ArrayList<AcgGroupPackageInfo> groupPackageList = getAcgPurchaseProgramPageData();
        String subTitle = groupPackageList.get(index).getSubTitle();
        if (subTitle == null) {
            subTitle = "";
        }
        return subTitle;
    }

    private String acgProgramTitle(int index) {
        ArrayList<AcgGroupPackageInfo> groupPackageList = getAcgPurchaseProgramPageData();
        return groupPackageList.get(index).getTitle();
    }

    private String acgProgramThirdPartyData(int index) {
        ArrayList<AcgGroupPackageInfo> groupPackageList = getAcgPurchaseProgramPageData();
        return groupPackageList.get(index).getThirdPartyData();
    }

    /**
     * A missing group description is returned as an empty string, for the same hide-or-show check
     * in refreshPrograms.
     */
    private String programGroupDescription(int index) {
        ArrayList<GroupPackageInfo> groupPackageList = getPurchaseProgramPageData();
        String description = groupPackageList.get(index).getGroupDescription();
        if (description == null) {
            description = "";
        }
        return description;
    }

    private String programGroupTitle(int index) {
        ArrayList<GroupPackageInfo> groupPackageList = getPurchaseProgramPageData();
        return groupPackageList.get(index).getTitle();
    }

    /**
     * Rebuilds the right column for the group at programFocus: it repaginates that group's
     * packages, fills the rows of the current content page, hides the unused rows and sets the
     * page arrows.
     */
    private void refreshContent() {
        if (PurchaseMode.IS_ENABLE_ACG_SERVER) {
            // Repagination happens on every call, so the package pages always belong to the group
            // that is focused now.
            paginateAcgPackages();
            if (isWebviewPurchase()) {
                packageDetail.setText(acgProgramDescription(programFocus));

                // Newlines become <br> so Html.fromHtml keeps line breaks; from Android N the
                // two-argument fromHtml is used with the legacy mode, and older versions use the
                // one-argument form.
                final String desc = acgProgramDescription(programFocus).replace("\n", "<br>");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    packageDetail.setText(Html.fromHtml(desc, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    packageDetail.setText(Html.fromHtml(desc));
                }
            } else {
                programTitle.setText(acgProgramTitle(programFocus));
                // Rows with data are filled and made visible; the next loop hides the rest, so a
                // group with 3 packages shows rows 0 to 2 and hides rows 3 to 6.
                for (int i = 0; i < getAcgProgramContentPageData().size(); ++i) {
                    programInfos[i].setText(acgContentName(i));
                    programPrices[i].setText(acgContentPrice(i));
                    programButtons[i].setVisibility(VISIBLE);
                }
                for (int i = 0; i < programButtons.length; ++i) {
                    if (i >= getAcgProgramContentPageData().size()) {
                        programButtons[i].setVisibility(INVISIBLE);
                    }
                }
            }
        } else {
            paginatePackages();
            programTitle.setText(programGroupTitle(programFocus));
            for (int i = 0; i < getProgramContentPageData().size(); ++i) {
                programInfos[i].setText(contentPackageName(i));
                programPrices[i].setText(contentPrice(i));
                programButtons[i].setVisibility(VISIBLE);
            }
            for (int i = 0; i < programButtons.length; ++i) {
                if (i >= getProgramContentPageData().size()) {
                    programButtons[i].setVisibility(INVISIBLE);
                }
            }
        }

        // The page-arrow checks below run for both data sources, picking the matching page map.
        SparseArray contentPages = PurchaseMode.IS_ENABLE_ACG_SERVER ? acgPackagePages : packagePages;
        if (contentPage > 0) {
            programArrowUp.setVisibility(VISIBLE);
        } else if (contentPage <= 0) {
            programArrowUp.setVisibility(INVISIBLE);
        }
        // The down arrow is hidden on the last page; with two pages, contentPage 0 shows it and
        // contentPage 1 hides it.
        if (contentPage >= (contentPages.size() - 1)) {
            programArrowDown.setVisibility(INVISIBLE);
        } else if (contentPage < (contentPages.size() - 1)) {
            programArrowDown.setVisibility(VISIBLE);
        }
    }

    /**
     * Fills the left column from the current program page, hides unused rows, sets the up and down
     * arrows, and moves the indicator to programFocus when page 0 has groups.
     */
    private void refreshPrograms() {
        if (PurchaseMode.IS_ENABLE_ACG_SERVER) {
            for (int i = 0; i < getAcgPurchaseProgramPageData().size(); ++i) {
                appNames[i].setText(acgProgramTitle(i));
                // An empty subtitle removes the info line with GONE, so the name sits alone in
                // that row.
                if (acgProgramSubTitle(i).equals("")) {
                    appInfos[i].setVisibility(GONE);
                } else if (!acgProgramSubTitle(i).equals("")) {
                    appInfos[i].setText(acgProgramSubTitle(i));
                }
                appButtons[i].setVisibility(VISIBLE);
            }
            for (int i = 0; i < appButtons.length; ++i) {
                if (i >= getAcgPurchaseProgramPageData().size()) {
                    appButtons[i].setVisibility(INVISIBLE);
                }
            }
        } else {
            for (int i = 0; i < getPurchaseProgramPageData().size(); ++i) {
                appNames[i].setText(programGroupTitle(i));
                if (programGroupDescription(i).equals("")) {
                    appInfos[i].setVisibility(GONE);
                } else if (!programGroupDescription(i).equals("")) {
                    appInfos[i].setText(programGroupDescription(i));
                }
                appButtons[i].setVisibility(VISIBLE);
            }
            for (int i = 0; i < appButtons.length; ++i) {
                if (i >= getPurchaseProgramPageData().size()) {
                    appButtons[i].setVisibility(INVISIBLE);
                }
            }
        }

        // The up arrow appears only when an earlier page exists.
        if (programPage > 0) {
            appArrowUp.setVisibility(VISIBLE);
        } else if (programPage <= 0) {
            appArrowUp.setVisibility(INVISIBLE);
        }
        if (PurchaseMode.IS_ENABLE_ACG_SERVER) {
            // The down arrow is hidden on the last page; with one page (size 1), page 0 is already
            // the last one.
            if (programPage >= acgGroupPages.size() - 1) {
                appArrowDown.setVisibility(INVISIBLE);
            } else if (programPage < acgGroupPages.size() - 1) {
                appArrowDown.setVisibility(VISIBLE);
            }
            // The indicator is moved only once page 0 holds at least one group.
            if (((ArrayList) acgGroupPages.get(0)).size() > 0) {
                updateContentButtons();
            }
        } else {
            if (programPage >= groupPackagePages.size() - 1) {
                appArrowDown.setVisibility(INVISIBLE);
            } else if (programPage < groupPackagePages.size() - 1) {
                appArrowDown.setVisibility(VISIBLE);
            }
            if (((ArrayList) groupPackagePages.get(0)).size() > 0) {
                updateContentButtons();
            }
        }
    }

    /**
     * Looks up all views in rootView; row views are found by name with an index suffix through
     * getIdentifier in the application's package, one loop per row array.
     */
    private void bindViews() {
        // layout.
        normalLayout = rootView.findViewById(com.js.litv.home.R.id.layout_content_normal);
        webviewLayout = rootView.findViewById(com.js.litv.home.R.id.layout_content_for_webview_purchase);

        // normal component.
        programTitle = rootView.findViewById(com.js.litv.home.R.id.purchase_program_program_title);
        appArrowUp = rootView.findViewById(com.js.litv.home.R.id.purchase_program_app_arrow_up);
        appArrowDown = rootView.findViewById(com.js.litv.home.R.id.purchase_program_app_arrow_down);
        programArrowUp = rootView.findViewById(com.js.litv.home.R.id.purchase_program_program_arrow_up);
        programArrowDown = rootView.findViewById(com.js.litv.home.R.id.purchase_program_program_arrow_down);
        loadingBar = rootView.findViewById(com.js.litv.home.R.id.purchase_program_pb_loading);
        focusButton = rootView.findViewById(com.js.litv.home.R.id.purchase_program_focus_btn);

        // components for webview purchase.
        packageDetail = rootView.findViewById(com.js.litv.home.R.id.program_content_for_webview_purchase_package_detail);
        packageStatement = rootView.findViewById(com.js.litv.home.R.id.program_content_for_webview_purchase_package_statement);
        webviewPurchaseButton = rootView.findViewById(com.js.litv.home.R.id.program_content_for_webview_purchase_btn_goto_webview);
        webviewPurchaseButton.setOnClickListener(webviewClickListener);
        webviewPurchaseButton.setClickable(true);

        try {
            for (int i = 0; i < appButtons.length; ++i) {
                String idName = "purchase_program_app_btn_" + i;
                // The Integer tag stored on each button is its row index, which both click
                // listeners read back with getTag.
                appButtons[i] = (LinearLayout) rootView.findViewById(getResources().getIdentifier(idName, "id", BuildInfo.getApplicationId()));
                // The inner try keeps a button that fails to bind from stopping the loop over the
                // remaining rows.
                try {
                    appButtons[i].setClickable(true);
                    appButtons[i].setOnClickListener(programClickListener);
                    appButtons[i].setTag(new Integer(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            for (int i = 0; i < appNames.length; ++i) {
                String idName = "purchase_program_app_name_" + i;
                appNames[i] = (TextView) rootView.findViewById(getResources().getIdentifier(idName, "id", BuildInfo.getApplicationId()));
            }

            for (int i = 0; i < appInfos.length; ++i) {
                String idName = "purchase_program_app_purchase_info_" + i;
                appInfos[i] = (TextView) rootView.findViewById(getResources().getIdentifier(idName, "id", BuildInfo.getApplicationId()));
            }

            for (int i = 0; i < appIndicators.length; ++i) {
                String idName = "purchase_program_app_btn_indicater_" + i;
                appIndicators[i] = (ImageView) rootView.findViewById(getResources().getIdentifier(idName, "id", BuildInfo.getApplicationId()));
            }

            for (int i = 0; i < programButtons.length; ++i) {
                String idName = "purchase_program_program_btn_" + i;
                programButtons[i] = (LinearLayout) rootView.findViewById(getResources().getIdentifier(idName, "id", BuildInfo.getApplicationId()));
                try {
                    programButtons[i].setClickable(true);
                    // Right rows share contentClickListener and are tagged with their row index in
                    // the same way as the left rows.
                    programButtons[i].setOnClickListener(contentClickListener);
                    programButtons[i].setTag(new Integer(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            for (int i = 0; i < programInfos.length; ++i) {
                String idName = "purchase_program_program_info_" + i;
                programInfos[i] = (TextView) rootView.findViewById(getResources().getIdentifier(idName, "id", BuildInfo.getApplicationId()));
            }

            for (int i = 0; i < programPrices.length; ++i) {
                String idName = "purchase_program_program_price_" + i;
                programPrices[i] = (TextView) rootView.findViewById(getResources().getIdentifier(idName, "id", BuildInfo.getApplicationId()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back or left: from the program list, focus returns to the outer menu and the indicator stays
     * on the current group; from either right-side mode, focus returns to the program list.
     */
    private void handleBack() {
        if (focusMode == PURCHASE_PROGRAM) {
            clearHighlight();
            // Refreshes the indicator so the user still sees which group was open after the menu
            // takes focus.
            updateContentButtons();
            listener.focusMenu();
        } else if (focusMode == PROGRAM_CONTENT || focusMode == PROGRAM_CONTENT_FOR_WEBVIEW_PURCHASE) {
            clearHighlight();
            // Changing the mode after clearHighlight and before highlightFocused draws the left
            // row focused again.
            focusMode = PURCHASE_PROGRAM;
            highlightFocused();
        }
    }

    /**
     * Right or enter on the program list moves focus into the right column; webview mode always
     * has its button to focus, while list mode needs at least one package on the current content
     * page.
     */
    private void enterProgramContent() {
        if (focusMode == PURCHASE_PROGRAM) {
            if (PurchaseMode.IS_ENABLE_ACG_SERVER) {
                if (isWebviewPurchase()) {
                    // Before the mode changes, the left row is drawn in its selected style so the
                    // user can see which group the content belongs to.
                    highlightSelected();
                    focusMode = PROGRAM_CONTENT_FOR_WEBVIEW_PURCHASE;
                    highlightFocused();
                } else {
                    if (getAcgProgramContentPageData().size() > 0) {
                        // focus
                        highlightSelected();
                        focusMode = PROGRAM_CONTENT;
                        highlightFocused();
                    }
                }
            } else {
                if (getProgramContentPageData().size() > 0) {
                    // focus
                    highlightSelected();
                    focusMode = PROGRAM_CONTENT;
                    highlightFocused();
                }
            }
        }
    }

    /**
     * Same paging as paginateGroupPackages, applied to the ACG packages of the focused group; it
     * must run after programFocus is final, because it reads that group.
     */
    private void paginateAcgPackages() {
        acgPackagePages.clear();
        ArrayList<AcgPackageInfo> list = (ArrayList<AcgPackageInfo>) getAcgPurchaseProgramPageData().get(programFocus).getPackages().getList();

        int pageNumber = list.size() / GROUP_PACKAGE_PAGE_SIZE;
        if (pageNumber > 0) {
            for (int i = 0; i < pageNumber; ++i) {
                ArrayList<AcgPackageInfo> oneGroupPackage = new ArrayList<AcgPackageInfo>();
                for (int j = 0; j < GROUP_PACKAGE_PAGE_SIZE; ++j) {
                    oneGroupPackage.add(j, list.get(i * GROUP_PACKAGE_PAGE_SIZE + j));
                }
                acgPackagePages.put(i, oneGroupPackage);
            }
        } else if (pageNumber <= 0) {
            acgPackagePages.put(0, list);
        }
    }

    /**
     * Paints the element the current focusMode points at; in program mode it also moves the
     * indicator, so that mode's styling and indicator stay together.
     */
    private void highlightFocused() {
        if (focusMode == PURCHASE_PROGRAM) {
            appButtons[programFocus].setBackgroundResource(appBtnFocusBg);
            appNames[programFocus].setTextColor(focusTextColor);
            updateContentButtons();
            if (appInfos[programFocus].getVisibility() == VISIBLE) {
                appInfos[programFocus].setTextColor(focusTextColor);
            }
        } else if (focusMode == PROGRAM_CONTENT) {
            // A negative contentFocus marks "no package chosen" in selectPackage, and this return
            // skips painting a row with that index.
            if (contentFocus < 0) {
                return;
            }

            programButtons[contentFocus].setBackgroundResource(contentBtnBg);
            programInfos[contentFocus].setTextColor(focusTextColor);
            programPrices[contentFocus].setTextColor(focusTextColor);
        } else if (focusMode == PROGRAM_CONTENT_FOR_WEBVIEW_PURCHASE) {
            webviewPurchaseButton.setBackgroundResource(webviewBtnFocusBg);
            webviewPurchaseButton.setTextColor(focusTextColor);
        }
    }

    /**
     * Gives the focused left row its selected look, used whenever focus leaves the program list
     * for the right column.
     */
    private void highlightSelected() {
        appButtons[programFocus].setBackgroundResource(appBtnBg);
        appNames[programFocus].setTextColor(normalTextColor);
        if (appInfos[programFocus].getVisibility() == VISIBLE) {
            appInfos[programFocus].setTextColor(normalTextColor);
        }
    }

    /**
     * Restores the unfocused look of the element the current mode points at, so it has to run
     * before focusMode or the focus indexes change.
     */
    private void clearHighlight() {
        if (focusMode == PURCHASE_PROGRAM) {
            appButtons[programFocus].setBackgroundResource(appBtnUnfocusBg);
            appNames[programFocus].setTextColor(unfocusTextColor);
            if (appInfos[programFocus].getVisibility() == VISIBLE) {
                appInfos[programFocus].setTextColor(unfocusTextColor);
            }
        } else if (focusMode == PROGRAM_CONTENT) {
            // Content rows return to the background held in contentBtnFocusBg, which inflateLayout
            // loads from the program-unfocus resource.
            programButtons[contentFocus].setBackgroundResource(contentBtnFocusBg);
            programInfos[contentFocus].setTextColor(unfocusTextColor);
            programPrices[contentFocus].setTextColor(unfocusTextColor);
        } else if (focusMode == PROGRAM_CONTENT_FOR_WEBVIEW_PURCHASE) {
            webviewPurchaseButton.setBackgroundResource(webviewBtnBg);
            webviewPurchaseButton.setTextColor(unfocusTextColor);
        }
    }

    /**
     * Hides all seven indicators and then shows the one for programFocus, so exactly one group row
     * is marked.
     */
    private void updateContentButtons() {
        for (int i = 0; i < appIndicators.length; ++i) {
            appIndicators[i].setVisibility(INVISIBLE);
        }

        appIndicators[programFocus].setVisibility(VISIBLE);
    }

    /**
     * Same paging as paginateGroupPackages, applied to the packages of the focused plain group.
     */
    private void paginatePackages() {
        packagePages.clear();
        ArrayList<PackageInfo> list = (ArrayList<PackageInfo>) getPurchaseProgramPageData().get(programFocus).getPackages().getList();

        int pageNumber = list.size() / GROUP_PACKAGE_PAGE_SIZE;
        if (pageNumber > 0) {
            for (int i = 0; i < pageNumber; ++i) {
                ArrayList<PackageInfo> oneGroupPackage = new ArrayList<PackageInfo>();
                for (int j = 0; j < GROUP_PACKAGE_PAGE_SIZE; ++j) {
                    oneGroupPackage.add(j, list.get(i * GROUP_PACKAGE_PAGE_SIZE + j));
                }
                packagePages.put(i, oneGroupPackage);
            }
        } else if (pageNumber <= 0) {
            packagePages.put(0, list);
        }
    }

    /**
     * The four getters return the ArrayList stored for the current page, or null when that page
     * index has no entry.
     */
    private ArrayList<AcgPackageInfo> getAcgProgramContentPageData() {
        return (ArrayList<AcgPackageInfo>) (acgPackagePages.get(contentPage));
    }

    private ArrayList<AcgGroupPackageInfo> getAcgPurchaseProgramPageData() {
        return (ArrayList<AcgGroupPackageInfo>) (acgGroupPages.get(programPage));
    }

    private ArrayList<PackageInfo> getProgramContentPageData() {
        return (ArrayList<PackageInfo>) (packagePages.get(contentPage));
    }

    private ArrayList<GroupPackageInfo> getPurchaseProgramPageData() {
        return (ArrayList<GroupPackageInfo>) (groupPackagePages.get(programPage));
    }

    /**
     * Moves the left-column focus in the clear, update, paint order every focus change here uses.
     */
    private void setPurchaseProgramBtnFocus(int index) {
        clearHighlight();
        programFocus = index;
        highlightFocused();
    }

    /**
     * Webview-purchase projects get the description-and-button layout; all others get the two-list
     * layout.
     */
    private void applyLayoutMode() {
        // 3rd party webview purchase mode
        if (isWebviewPurchase()) {
            normalLayout.setVisibility(GONE);
            webviewLayout.setVisibility(VISIBLE);
        } else {
            normalLayout.setVisibility(VISIBLE);
            webviewLayout.setVisibility(GONE);
        }
    }

    /**
     * Version state 0 inflates the original layout and any other state inflates the v2 layout;
     * both are attached to this view, and the style resources are read here once.
     */
    private void inflateLayout(LayoutInflater inflater) {
        // inflate layout.
        View programContent;
        if (VersionChecker.getVersionState(getContext()) == 0) {
            programContent = inflater.inflate(com.js.litv.home.R.layout.pcs_purchase_content_program, this);
        } else if (VersionChecker.getVersionState(getContext()) > 0) {
            programContent = inflater.inflate(com.js.litv.home.R.layout.pcs_purchase_content_program_v2, this);
        } else {
            programContent = inflater.inflate(com.js.litv.home.R.layout.pcs_purchase_content_program_v2, this);
        }
        rootView = programContent;

        this.webviewBtnFocusBg = PurchaseResources.getMenuFocusedBackground(getContext());
        this.webviewBtnBg = PurchaseResources.getMenuOnPanelUnfocusedBackground(getContext());
        this.focusTextColor = PurchaseResources.getFocusedTextColor(getContext());
        this.normalTextColor = PurchaseResources.getSelectedTextColor(getContext());
        this.unfocusTextColor = PurchaseResources.getUnfocusedTextColor(getContext());
        this.contentBtnBg = PurchaseResources.getProgramFocusBackground(getContext());
        this.programBtnFocusAlt = PurchaseResources.getProgramUnfocusBackground(getContext());
        this.contentBtnFocusBg = PurchaseResources.getProgramUnfocusBackground(getContext());
        this.appBtnFocusBg = PurchaseResources.getFocusedButtonBackground(getContext());
        this.appBtnBg = PurchaseResources.getSelectedButtonBackground(getContext());
        this.appBtnUnfocusBg = PurchaseResources.getUnfocusedButtonBackground(getContext());
    }

    /**
     * Same paging as paginateGroupPackages for ACG groups, logging the count of full pages.
     */
    private void paginateAcgGroupPackages(AcgGroupPackageInfoList groupPackages) {
        acgGroupPages.clear();
        ArrayList<AcgGroupPackageInfo> list = (ArrayList<AcgGroupPackageInfo>) groupPackages.getList();

        int pageNumber = list.size() / GROUP_PACKAGE_PAGE_SIZE;
        Log.e(logTag, "pageNumber:" + pageNumber);
        if (pageNumber > 0) {
            for (int i = 0; i < pageNumber; ++i) {
                ArrayList<AcgGroupPackageInfo> oneGroupPackage = new ArrayList<AcgGroupPackageInfo>();
                for (int j = 0; j < GROUP_PACKAGE_PAGE_SIZE; ++j) {
                    oneGroupPackage.add(j, list.get(i * GROUP_PACKAGE_PAGE_SIZE + j));
                }
                acgGroupPages.put(i, oneGroupPackage);
            }
        } else if (pageNumber <= 0) {
            list.get(0).getTitle();
            acgGroupPages.put(0, list);
        }
    }

    /**
     * Jumps to an absolute group index and a package row: program 9 gives page 1, row 2, and the
     * package is taken as a row on the first content page.
     */
    public void selectPackage(int program, int content) {
        programPage = program / MAX_PROGRAM_ITEM_COUNT;
        programFocus = program % MAX_PROGRAM_ITEM_COUNT;
        contentPage = 0;
        contentFocus = content;

        // Both columns are rebuilt before highlighting, because refreshContent repaginates for the
        // new programFocus.
        refreshPrograms();
        refreshContent();
        if (PurchaseMode.IS_ENABLE_ACG_SERVER) {
            // A negative content index leaves focus on the program list; contentFocus is reset to
            // 0 so later navigation starts at the first row.
            if (contentFocus < 0) {
                highlightFocused();
                contentFocus = 0;
                // With auto-buy in webview mode, focus moves to the purchase button and it is
                // clicked at once.
                if (DataWarehouse.getInstnce().isAutoBuy()) {
                    if (isWebviewPurchase()) {
                        focusMode = PROGRAM_CONTENT_FOR_WEBVIEW_PURCHASE;
                        highlightSelected();
                        highlightFocused();
                        if (webviewPurchaseButton != null) {
                            webviewPurchaseButton.performClick();
                        }
                    }
                }
                return;
            }

            if (getAcgProgramContentPageData().size() > 0) {
                if (isWebviewPurchase()) {
                    focusMode = PROGRAM_CONTENT_FOR_WEBVIEW_PURCHASE;
                } else {
                    focusMode = PROGRAM_CONTENT;
                }
                highlightSelected();
                highlightFocused();

                // Auto-buy clicks either the webview button or the requested row; that row click
                // calls choosePackage because contentFocus already equals its tag.
                if (DataWarehouse.getInstnce().isAutoBuy()) {
                    View view = null;
                    if (isWebviewPurchase()) {
                        view = webviewPurchaseButton;
                        if (view == null) return;
                    } else {
                        view = programButtons[contentFocus];
                    }
                    view.performClick();
                }
                return;
            }

            if (getAcgProgramContentPageData().size() > 0) {
                return;
            }
        } else {
            // In plain mode, focus enters the content list only if the group has packages, and
            // highlightFocused below then paints row contentFocus.
            if (getProgramContentPageData().size() > 0) {
                focusMode = PROGRAM_CONTENT;
                highlightSelected();
            } else if (getProgramContentPageData().size() > 0) {
                return;
            }
        }
        highlightFocused();
    }

    /**
     * Called when this screen should take focus: if loading is hidden and page 0 has groups, the
     * focused element is repainted; otherwise, and also while loading is still visible, focus goes
     * back to the menu.
     */
    public void checkDataReady() {
        if (loadingBar.getVisibility() == INVISIBLE) {
            if (PurchaseMode.IS_ENABLE_ACG_SERVER) {
                if (((ArrayList) acgGroupPages.get(0)).size() > 0) {
                    highlightFocused();
                    return;
                } else if (((ArrayList) acgGroupPages.get(0)).size() > 0) {
                    return;
                }
            } else {
                if (((ArrayList) groupPackagePages.get(0)).size() > 0) {
                    highlightFocused();
                    return;
                } else if (((ArrayList) groupPackagePages.get(0)).size() > 0) {
                    return;
                }
            }
        } else if (loadingBar.getVisibility() != VISIBLE) {
            return;
        }

        // focus to menu when the content has not been received
        listener.focusMenu();
    }

    /**
     * Webview-purchase mode is decided entirely by the project's purchase-support check.
     */
    public boolean isWebviewPurchase() {
        return ProjectSpecialCaseHandler.isPurchaseSupported(getContext());
    }

    /**
     * Handles remote keys on key-down and returns true for every event, so no key passes on; any
     * movement that is handled ends in highlightFocused after the switch.
     */
    public boolean onKeyEvent(KeyEvent ev) {
        int keyCode = ev.getKeyCode();
        if (ev.getAction() == KeyEvent.ACTION_DOWN) {
            Log.e(logTag, logTag + " keyCode = " + keyCode);
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_BUTTON_A:
                    switch (focusMode) {
                        case PURCHASE_PROGRAM:
                            enterProgramContent();
                            break;
                        case PROGRAM_CONTENT:
                            // Enter on a package commits it by absolute index when the build is
                            // not cable or mode 10 applies; otherwise control falls into the
                            // webview button case.
                            int pIndex = (programPage * MAX_PROGRAM_ITEM_COUNT) + programFocus;
                            int cIndex = (contentPage * MAX_PROGRAM_ITEM_COUNT) + contentFocus;
                            if (!BuildInfo.isCable() || ProjectSpecialCaseHandler.isMode10Purchase(getContext())) {
                                activity.purchaseMode.choosePackage(pIndex, cIndex);
                                break;
                            }
                            // otherwise fall through to the webview purchase button
                        // 3rd party (open web view)
                        case PROGRAM_CONTENT_FOR_WEBVIEW_PURCHASE:
                            webviewPurchaseButton.performClick();
                            break;
                    }
                    return true;
                case 97:
                case KeyEvent.KEYCODE_BACK:
                    handleBack();
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    enterProgramContent();
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    handleBack();
                    return true;
                case KeyEvent.KEYCODE_DPAD_UP:
                    switch (focusMode) {
                        case PURCHASE_PROGRAM:
                            // Up in the program list: moves one row up, or from row 0 moves to the
                            // previous page's row 6; at page 0, row 0 nothing changes.
                            if (programFocus > 0) {
                                clearHighlight();
                                programFocus--;
                            } else if (programFocus <= 0 && programPage > 0) {
                                clearHighlight();
                                programPage--;
                                refreshPrograms();
                                // programFocus is set after refreshPrograms, so the
                                // highlightFocused call after the switch moves the indicator to
                                // row 6.
                                programFocus = MAX_PROGRAM_ITEM_COUNT - 1;
                            } else {
                                return true;
                            }

                            // content
                            contentFocus = 0;
                            refreshContent();
                            break;
                        case PROGRAM_CONTENT:
                            if (contentFocus > 0) {
                                clearHighlight();
                                contentFocus--;
                            } else if (contentFocus <= 0 && contentPage > 0) {
                                clearHighlight();
                                contentPage--;
                                // Moving up past row 0 of a content page lands on the last row (6)
                                // of the previous page, which is always a full page.
                                contentFocus = MAX_GROUP_PACKAGE_ITEM_COUNT - 1;
                                refreshContent();
                            } else {
                                return true;
                            }
                            break;
                        default:
                            return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (focusMode == PURCHASE_PROGRAM) {
                        // program
                        if (PurchaseMode.IS_ENABLE_ACG_SERVER) {
                            // Down in the program list: moves one row down while rows remain on
                            // this page, otherwise goes to row 0 of the next page; on the last row
                            // of the last page nothing changes.
                            if (programFocus < getAcgPurchaseProgramPageData().size() - 1) {
                                if (programFocus < getAcgPurchaseProgramPageData().size() - 1) {
                                    clearHighlight();
                                    programFocus++;
                                    // content
                                    contentFocus = 0;
                                    refreshContent();
                                } else {
                                    return true;
                                }
                            } else if (programPage < acgGroupPages.size() - 1) {
                                clearHighlight();
                                programPage++;
                                refreshPrograms();
                                programFocus = 0;
                                // content
                                contentFocus = 0;
                                refreshContent();
                            } else {
                                return true;
                            }
                        } else {
                            if (programFocus < getPurchaseProgramPageData().size() - 1) {
                                if (programFocus < getPurchaseProgramPageData().size() - 1) {
                                    clearHighlight();
                                    programFocus++;
                                    // content
                                    contentFocus = 0;
                                    refreshContent();
                                } else {
                                    return true;
                                }
                            } else if (programPage < groupPackagePages.size() - 1) {
                                clearHighlight();
                                programPage++;
                                refreshPrograms();
                                programFocus = 0;
                                // content
                                contentFocus = 0;
                                refreshContent();
                            } else {
                                return true;
                            }
                        }
                    } else if (focusMode == PROGRAM_CONTENT) {
                        // content
                        if (PurchaseMode.IS_ENABLE_ACG_SERVER) {
                            // Down in the content list follows the same rule: next row within the
                            // page, else row 0 of the next content page, else nothing.
                            if (contentFocus < getAcgProgramContentPageData().size() - 1) {
                                if (contentFocus < getAcgProgramContentPageData().size() - 1) {
                                    clearHighlight();
                                    contentFocus++;
                                } else {
                                    return true;
                                }
                            } else if (contentPage < acgPackagePages.size() - 1) {
                                clearHighlight();
                                contentPage++;
                                contentFocus = 0;
                                refreshContent();
                            } else {
                                return true;
                            }
                        } else {
                            if (contentFocus < getProgramContentPageData().size() - 1) {
                                if (contentFocus < getProgramContentPageData().size() - 1) {
                                    clearHighlight();
                                    contentFocus++;
                                } else {
                                    return true;
                                }
                            } else if (contentPage < packagePages.size() - 1) {
                                clearHighlight();
                                contentPage++;
                                contentFocus = 0;
                                refreshContent();
                            } else {
                                return true;
                            }
                        }
                    } else {
                        return true;
                    }
                    break;
                default:
                    return true;
            }
            highlightFocused();
        }
        return true;
    }

    /**
     * Prepares for fresh data: it clears both columns' highlights, resets all cursors, empties the
     * group pages, then polls until setData has filled them.
     */
    public void resetAndAwaitData() {
        // clear highlights
        focusMode = isWebviewPurchase() ? PROGRAM_CONTENT_FOR_WEBVIEW_PURCHASE : PROGRAM_CONTENT;
        clearHighlight();
        focusMode = PURCHASE_PROGRAM;
        clearHighlight();

        // initialize page and position
        programFocus = 0;
        programPage = 0;
        contentFocus = 0;
        contentPage = 0;

        // clear up sparse array
        groupPackagePages.clear();
        acgGroupPages.clear();

        // poll until the page data has been set
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                if (PurchaseMode.IS_ENABLE_ACG_SERVER) {
                    if (acgGroupPages.size() > 0) {
                        highlightFocused();
                        return;
                    } else if (acgGroupPages.size() > 0) {
                        return;
                    }
                } else {
                    if (groupPackagePages.size() > 0) {
                        highlightFocused();
                        return;
                    } else if (groupPackagePages.size() > 0) {
                        return;
                    }
                }

                activity.handler.postDelayed(this, 100);
            }
        });
    }

    public void hideLoading() {
        loadingBar.setVisibility(INVISIBLE);
    }

    /**
     * Loads new data: cursors and mode are reset, only the list matching IS_ENABLE_ACG_SERVER is
     * paged, both columns are rebuilt, and the loading bar is hidden last.
     */
    public void setData(GroupPackageInfoList groupPackages, AcgGroupPackageInfoList acgGroupPackages) {
        // initialize page and position
        programFocus = 0;
        programPage = 0;
        contentFocus = 0;
        contentPage = 0;

        // reset focus mode
        focusMode = PURCHASE_PROGRAM;
        if (PurchaseMode.IS_ENABLE_ACG_SERVER) {
            paginateAcgGroupPackages(acgGroupPackages);
        } else {
            paginateGroupPackages(groupPackages);
        }

        // refreshPrograms must run before refreshContent, since the content comes from the group
        // at programFocus on the program page just filled.
        refreshPrograms();
        refreshContent();

        loadingBar.setVisibility(INVISIBLE);
    }

    /**
     * Attaches this view as the only child of viewgroup, taking it from any earlier parent by
     * emptying that parent, shows the loading bar, and gives focus to the focus button.
     */
    public void setParentView(ViewGroup viewgroup) {
        loadingBar.setVisibility(VISIBLE);
        if (viewgroup.getChildCount() > 0) {
            viewgroup.removeAllViews();
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeAllViews();
        }
        viewgroup.addView(this);
        focusButton.requestFocus();
    }

    /**
     * Puts both the focused group row and the focused package row in their unfocused look,
     * whatever focusMode is.
     */
    public void resetHighlights() {
        appButtons[programFocus].setBackgroundResource(appBtnUnfocusBg);
        appNames[programFocus].setTextColor(unfocusTextColor);
        if (appInfos[programFocus].getVisibility() == VISIBLE) {
            appInfos[programFocus].setTextColor(unfocusTextColor);
        }
        programButtons[contentFocus].setBackgroundResource(contentBtnFocusBg);
        programInfos[contentFocus].setTextColor(unfocusTextColor);
        programPrices[contentFocus].setTextColor(unfocusTextColor);
    }
}
