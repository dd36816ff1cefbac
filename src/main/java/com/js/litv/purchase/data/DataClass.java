package com.js.litv.purchase.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data Container
 */
public class DataClass {

  /**
   * <b>AWS Server Response Message</b>
   */
  public static class AwsMessage {
    ArrayList<AwsMessageDetail> messages = null;

    /**
     * Null until parseJson has succeeded at least once.
     */
    public ArrayList<AwsMessageDetail> getData() {
      return messages;
    }

    /**
     * Replaces the whole message list from a response of the form {"messages":[...]}. An empty
     * array gives an empty list, not null.
     */
    public void parseJson(final String jsonStr) throws JSONException {
      // Throws JSONException when the text is not a JSON object.
      JSONObject object = new JSONObject(jsonStr);
      // getJSONArray throws JSONException when "messages" is missing or not an array. Unlike the
      // opt calls elsewhere in this file, nothing is defaulted here.
      JSONArray arr = object.getJSONArray("messages");
      String data = arr.toString();
      Gson gson = new Gson();
      // The anonymous TypeToken subclass carries the generic element type to Gson. Without it the
      // list would be filled with maps instead of AwsMessageDetail objects. messages is assigned
      // only after both JSON reads above succeed, so a JSONException leaves the earlier list in
      // place.
      messages =
          gson.fromJson(data, new TypeToken<ArrayList<AwsMessageDetail>>() {}.getType());
    }

    /**
     * Always AwsMessage.class, even when called on a subclass instance.
     */
    public Class<?> getDataClass() {
      return AwsMessage.class;
    }
  }

  /**
   * <b>AWS Server Response Message Detail</b>
   */
  public static class AwsMessageDetail {
    /**
     * Gson fills these fields by name, so renaming either one stops it from matching the "message"
     * and "message_type" keys.
     */
    public String message;
    public String message_type;
  }

  /**
   * <b>Credit Card Information</b>
   */
  public static class CreditCardInformation {
    private String cardType;
    private String cardNumber;
    private String cardExpiry;
    private String cvc2;
    private String recurrent;
    private String infoviceGiftFlg;
    private String promoteCode;
    private String promoteStatus;
    private String promoteMessage;
    private int promoteAmount;

    /**
     * Every text field starts as "" and promoteAmount as 0, so no getter returns null for a card
     * built this way.
     */
    public CreditCardInformation() {
      cardType = "";
      cardNumber = "";
      cardExpiry = "";
      cvc2 = "";
      recurrent = "";
      infoviceGiftFlg = "";
      promoteCode = "";
      promoteStatus = "";
      promoteMessage = "";
      promoteAmount = 0;
    }

    /**
     * The promotion fields always start as "" and 0 here. The card fields are stored as passed,
     * null included. getCardType tolerates a null number.
     */
    public CreditCardInformation(final String cardType, final String cardNumber,
        final String cardExpiry, final String cvc2, final String recurrent,
        final String infoviceGiftFlg) {
      promoteCode = "";
      promoteStatus = "";
      promoteMessage = "";
      promoteAmount = 0;
      this.cardType = cardType;
      this.cardNumber = cardNumber;
      this.cardExpiry = cardExpiry;
      this.cvc2 = cvc2;
      this.recurrent = recurrent;
      this.infoviceGiftFlg = infoviceGiftFlg;
    }

    public String getCardExpiry() {
      return cardExpiry;
    }

    public String getCardNumber() {
      return cardNumber;
    }

    /**
     * <b>Get card type</b>
     * <p>
     * Derived from the first digit of the card number when one is set.
     * </p>
     */
    public String getCardType() {
      // This getter also writes the field. A number starting with 4 stores "VISA" and one starting
      // with 5 stores "MASTER". Any other non-empty number keeps the type given to the
      // constructor. So a number beginning 4 yields "VISA" even if the constructor was passed
      // "MASTER". A null or empty number returns the stored type unchanged. No setter changes
      // cardNumber after construction, so repeated calls give the same result.
      if (cardNumber != null && !cardNumber.equalsIgnoreCase("")) {
        if (cardNumber.startsWith("4")) {
          cardType = "VISA";
        } else if (cardNumber.startsWith("5")) {
          cardType = "MASTER";
        }
      }
      return cardType;
    }

    public String getCvc2() {
      return cvc2;
    }

    public String getInfoviceGiftFlg() {
      return infoviceGiftFlg;
    }

    public int getPromoteAmount() {
      return promoteAmount;
    }

    public String getPromoteCode() {
      return promoteCode;
    }

    public String getPromoteMessage() {
      return promoteMessage;
    }

    public String getPromoteStatus() {
      return promoteStatus;
    }

    public String getRecurrent() {
      return recurrent;
    }

    /**
     * Replaces all four promotion values at once. No other method changes only one of them.
     */
    public void setPromoteCodeInformation(final String promoteCode, final String promoteStatus,
        final String promoteMessage, final int promoteAmount) {
      this.promoteCode = promoteCode;
      this.promoteStatus = promoteStatus;
      this.promoteMessage = promoteMessage;
      this.promoteAmount = promoteAmount;
    }

    /**
     * Apart from the promotion values and the type stored by getCardType, recurrent is the only
     * card field that can change after construction.
     */
    public void setRecurrent(final String recurrent) {
      this.recurrent = recurrent;
    }
  }

  /**
   * <b>Package Information List</b>
   */
  public static class PackageInfoList {
    private List<PackageInfo> list = null;

    /**
     * A null array leaves list null, so get throws and getList returns null. An entry that is not
     * a JSON object still adds a PackageInfo built from null, with default values. This keeps
     * indexes aligned with the source array.
     */
    public PackageInfoList(final JSONArray arr) {
      if (arr == null) {
        return;
      }
      list = new ArrayList<PackageInfo>();
      int count = arr.length();
      for (int i = 0; i < count; i++) {
        list.add(new PackageInfo(arr.optJSONObject(i)));
      }
    }

    /**
     * <b>Get {@link PackageInfo} by Index</b>
     * 
     * @param index Get {@link PackageInfo} by index
     * 
     * @return {@link PackageInfo}
     */
    public PackageInfo get(final int index) {
      // Throws IndexOutOfBoundsException outside 0 to size minus 1, and NullPointerException when
      // built from a null array.
      return list.get(index);
    }

    /**
     * <b>Get {@link PackageInfo} List</b>
     * 
     * @return {@link PackageInfo} List
     */
    public List<PackageInfo> getList() {
      return list;
    }
  }

  /**
   * <b>Package Information</b>
   */
  public static class PackageInfo {
    private String catalogId = "";
    private String catalog_description = "";
    private String status_description = "";
    private String use_status = "";
    private String start_date = "";
    private String end_date = "";
    private String package_description = "";
    private String package_description_text = "";

    /**
     * <b>Get {@link PackageInfo#package_description_text}</b>
     * 
     * @return {@link PackageInfo#package_description_text}
     */
    public String getPackageDescriptionText() {
      return package_description_text;
    }

    private String package_name = "";
    private String package_id = "";
    private String package_description_dtl = "";
    /**
     * <b>Get {@link PackageInfo#package_description_dtl}</b>
     * 
     * @return {@link PackageInfo#package_description_dtl}
     */
    public String getPackageDescriptionDtl() {
      return package_description_dtl;
    }

    private String price_description = "";
    private String price = "";
    private String logo = "";
    private int credits = -1;
    /**
     * <b>Get {@link PackageInfo#credits}</b>
     * 
     * @return {@link PackageInfo#credits}
     */
    public int getCredits() {
      return credits;
    }

    private String cal_type = "";
    /**
     * <b>Get {@link PackageInfo#cal_type}</b>
     * 
     * @return {@link PackageInfo#cal_type}
     */
    public String getCalType() {
      return cal_type;
    }

    private String remark = "";
    private String recurrent = "";
    private String next_pay_date = "";
    private String current_recurrent_status = "";
    private final List<String> pay_method_list = new ArrayList<String>();
    /**
     * <b>Get {@link PackageInfo#pay_method_list}</b>
     * 
     * @return {@link PackageInfo#pay_method_list}
     */
    public List<String> getPayMethodList() {
      // Returns the internal list itself, so changes made by a caller show up in this object.
      return pay_method_list;
    }

    private List<String> credits_type = new ArrayList<String>();
    /**
     * <b>Get {@link PackageInfo#credits_type}</b>
     * 
     * @return {@link PackageInfo#credits_type}
     */
    public List<String> getCreditsType() {
      // Before construction reads an object this is a mutable empty list. Afterwards it is the
      // fixed-size list built from the split.
      return credits_type;
    }

    private String cost_credits = "";
    /**
     * <b>Get {@link PackageInfo#cost_credits}</b>
     * 
     * @return {@link PackageInfo#cost_credits}
     */
    public String getCostCredits() {
      return cost_credits;
    }

    private String credits_description = "";
    private String after_credits = "";

    /**
     * <b>Get {@link PackageInfo#credits_description}</b>
     * 
     * @return {@link PackageInfo#credits_description}
     */
    public String getCreditsDescription() {
      return credits_description;
    }

    /**
     * <b>Get {@link PackageInfo#after_credits}</b>
     * 
     * @return {@link PackageInfo#after_credits}
     */
    public String getAfterCredits() {
      return after_credits;
    }

    private int credits_balance = 0;
    private CreditsInfo credits_info = null;
    private CreditsInfo credits_balance_info = null;

    /**
     * <b>Get {@link PackageInfo#credits_info}</b>
     * 
     * @return {@link PackageInfo#credits_info}
     */
    public CreditsInfo getCreditsInfo() {
      return credits_info;
    }

    /**
     * <b>Get {@link PackageInfo#credits_balance}</b>
     * 
     * @return {@link PackageInfo#credits_balance}
     */
    public int getCreditsBalance() {
      return credits_balance;
    }

    /**
     * <b>Get {@link PackageInfo#credits_balance_info}</b>
     * 
     * @return {@link PackageInfo#credits_balance_info}
     */
    public CreditsInfo getCreditsBalanceInfo() {
      return credits_balance_info;
    }

    /**
     * A null object leaves every field at its initializer: strings "", credits -1, credits_balance
     * 0, and both CreditsInfo fields null. The pay method list stays empty, and credits_type stays
     * an empty mutable list. With an object, missing strings become "" and missing ints become 0,
     * so credits is -1 only when no object was given. A JSON null in any string field is kept as
     * the text "null".
     */
    public PackageInfo(final JSONObject obj) {
      if (obj == null) {
        return;
      }
      catalogId = obj.optString("catalog_id");
      catalog_description = obj.optString("catalog_description");
      status_description = obj.optString("status_description");
      use_status = obj.optString("use_status");
      start_date = obj.optString("start_date");
      end_date = obj.optString("end_date");
      package_description = obj.optString("package_description");
      package_description_text = obj.optString("package_description_text");
      package_name = obj.optString("package_name");
      package_id = obj.optString("package_id");
      package_description_dtl = obj.optString("package_description_dtl");
      price_description = obj.optString("price_description");
      price = obj.optString("price");
      logo = obj.optString("logo");
      // optInt also accepts a numeric string and truncates decimals, so "12" and 12.9 both give
      // 12. Anything else gives 0.
      credits = obj.optInt("credits");
      cal_type = obj.optString("cal_type");
      remark = obj.optString("remark");
      recurrent = obj.optString("recurrent");
      next_pay_date = obj.optString("next_pay_date");
      current_recurrent_status = obj.optString("current_recurrent_status");
      // Non-string entries are stored as their text. A missing or non-array key leaves the list
      // empty.
      JSONArray pay_method_arr = obj.optJSONArray("pay_method_list");
      if (pay_method_arr != null) {
        int count = pay_method_arr.length();
        for (int i = 0; i < count; i++) {
          pay_method_list.add(pay_method_arr.optString(i));
        }
      }

      // credits_type arrives as a comma-separated string
      String cur_credits_type = obj.optString("credits_type");
      // split never yields an empty list. A missing key gives "" from optString, and so a
      // one-element list holding "". "A,B" gives ["A","B"], and trailing empty parts are dropped,
      // so "A,B," also gives two. Spaces are kept, so "A, B" gives "A" and " B". Arrays.asList
      // returns a fixed-size list, so add or remove on what getCreditsType returns throws
      // UnsupportedOperationException.
      credits_type = Arrays.asList(cur_credits_type.split(","));
      cost_credits = obj.optString("cost_credits");
      credits_description = obj.optString("credits_description");
      after_credits = obj.optString("after_credits");
      credits_balance = obj.optInt("credits_balance");
      // Both CreditsInfo values are always created once an object is given, even when their keys
      // are absent. In that case they hold defaults: credits 0 and details null.
      credits_info = new CreditsInfo(obj.optJSONObject("credits_info"));
      credits_balance_info =
          new CreditsInfo(obj.optJSONObject("credits_balance_info"));
      // recurrentList is declared below, but its initializer runs before this constructor body, so
      // the value assigned here is the one kept.
      recurrentList = obj.optString("recurrent_list");
    }

    private String recurrentList = "";

    /**
     * <b>Get {@link PackageInfo#recurrentList}</b>
     * 
     * @return {@link PackageInfo#recurrentList}
     */
    public String getRecurrentList() {
      return recurrentList;
    }

    /**
     * <b>Get {@link PackageInfo#catalogId}</b>
     * 
     * @return {@link PackageInfo#catalogId}
     */
    public String getCatalogId() {
      return catalogId;
    }

    /**
     * <b>Get {@link PackageInfo#catalog_description}</b>
     * 
     * @return {@link PackageInfo#catalog_description}
     */
    public String getCatalogDescription() {
      return catalog_description;
    }

    /**
     * <b>Get {@link PackageInfo#status_description}</b>
     * 
     * @return {@link PackageInfo#status_description}
     */
    public String getStatusDescription() {
      return status_description;
    }

    /**
     * <b>Get {@link PackageInfo#use_status}</b>
     * 
     * @return {@link PackageInfo#use_status}
     */
    public String getUseStatus() {
      return use_status;
    }

    /**
     * <b>Get {@link PackageInfo#start_date}</b>
     * 
     * @return {@link PackageInfo#start_date}
     */
    public String getStartDate() {
      return start_date;
    }

    /**
     * <b>Get {@link PackageInfo#end_date}</b>
     * 
     * @return {@link PackageInfo#end_date}
     */
    public String getEndDate() {
      return end_date;
    }

    /**
     * <b>Get {@link PackageInfo#package_description}</b>
     * 
     * @return {@link PackageInfo#package_description}
     */
    public String getPackageDescription() {
      return package_description;
    }

    /**
     * <b>Get {@link PackageInfo#package_name}</b>
     * 
     * @return {@link PackageInfo#package_name}
     */
    public String getPackageName() {
      return package_name;
    }

    /**
     * <b>Get {@link PackageInfo#package_id}</b>
     * 
     * @return {@link PackageInfo#package_id}
     */
    public String getPackageId() {
      return package_id;
    }

    /**
     * <b>Get {@link PackageInfo#price_description}</b>
     * 
     * @return {@link PackageInfo#price_description}
     */
    public String getPriceDescription() {
      return price_description;
    }

    /**
     * <b>Get {@link PackageInfo#price}</b>
     * 
     * @return {@link PackageInfo#price}
     */
    public String getPrice() {
      return price;
    }

    /**
     * <b>Get {@link PackageInfo#logo}</b>
     * 
     * @return {@link PackageInfo#logo}
     */
    public String getLogo() {
      return logo;
    }

    /**
     * <b>Get {@link PackageInfo#remark}</b>
     * 
     * @return {@link PackageInfo#remark}
     */
    public String getRemark() {
      return remark;
    }

    /**
     * <b>Get {@link PackageInfo#recurrent}</b>
     * 
     * @return {@link PackageInfo#recurrent}
     */
    public String getRecurrent() {
      return recurrent;
    }

    /**
     * <b>Get {@link PackageInfo#next_pay_date}</b>
     * 
     * @return {@link PackageInfo#next_pay_date}
     */
    public String getNextPayDate() {
      return next_pay_date;
    }

    /**
     * <b>Get {@link PackageInfo#current_recurrent_status}</b>
     * 
     * @return {@link PackageInfo#current_recurrent_status}
     */
    public String getCurrentRecurrentStatus() {
      return current_recurrent_status;
    }
  }

  /**
   * <b>Package Group Information List</b>
   */
  public static class GroupPackageInfoList {
    private List<GroupPackageInfo> list = null;

    /**
     * A null array leaves list null. Non-object entries become default-valued groups, so indexes
     * match the source array.
     */
    public GroupPackageInfoList(final JSONArray arr) {
      if (arr == null) {
        return;
      }
      list = new ArrayList<GroupPackageInfo>();
      int count = arr.length();
      for (int i = 0; i < count; i++) {
        list.add(new GroupPackageInfo(arr.optJSONObject(i)));
      }
    }

    /**
     * <b>Get {@link GroupPackageInfo} by Index</b>
     * 
     * @param index Get {@link GroupPackageInfo} by index
     * 
     * @return {@link GroupPackageInfo}
     */
    public GroupPackageInfo get(final int index) {
      // Throws NullPointerException when built from a null array.
      return list.get(index);
    }

    /**
     * <b>Get {@link GroupPackageInfo} List</b>
     * 
     * @return {@link GroupPackageInfo} List
     */
    public List<GroupPackageInfo> getList() {
      return list;
    }
  }

  /**
   * <b>Group Package Information</b>
   */
  public static class GroupPackageInfo {
    private String groupId = "";
    private String title = "";
    private String groupDescription = "";
    private PackageInfoList packages = null;

    /**
     * A null object leaves packages null. With an object, packages is always created, but its list
     * is null when "packages" is absent or not an array.
     */
    public GroupPackageInfo(final JSONObject obj) {
      if (obj == null) {
        return;
      }
      groupId = obj.optString("group_id");
      title = obj.optString("title");
      groupDescription = obj.optString("group_description");
      // Packages
      packages = new PackageInfoList(obj.optJSONArray("packages"));
    }

    /**
     * <b>Get {@link GroupPackageInfo#groupId}</b>
     * 
     * @return {@link GroupPackageInfo#groupId}
     */
    public String getGroupId() {
      return groupId;
    }

    /**
     * <b>Get {@link GroupPackageInfo#title}</b>
     * 
     * @return {@link GroupPackageInfo#title}
     */
    public String getTitle() {
      return title;
    }

    /**
     * <b>Get {@link GroupPackageInfo#groupDescription}</b>
     * 
     * @return {@link GroupPackageInfo#groupDescription}
     */
    public String getGroupDescription() {
      return groupDescription;
    }

    /**
     * <b>Get {@link GroupPackageInfo#packages}</b>
     * 
     * @return {@link GroupPackageInfo#packages}
     */
    public PackageInfoList getPackages() {
      return packages;
    }
  }

  /**
   * <b>Catalog Information List</b>
   */
  public static class CatalogInfoList {
    private List<CatalogInfo> list = null;

    /**
     * A null array leaves list null. Non-object entries become catalogs with empty strings, so
     * indexes match the source array.
     */
    public CatalogInfoList(final JSONArray arr) {
      if (arr == null) {
        return;
      }
      list = new ArrayList<CatalogInfo>();
      int count = arr.length();
      for (int i = 0; i < count; i++) {
        list.add(new CatalogInfo(arr.optJSONObject(i)));
      }
    }

    /**
     * <b>Get {@link CatalogInfo} by Index</b>
     * 
     * @param index Get {@link CatalogInfo} by index
     * 
     * @return {@link CatalogInfo}
     */
    public CatalogInfo get(final int index) {
      // Throws NullPointerException when built from a null array.
      return list.get(index);
    }

    /**
     * <b>Get {@link CatalogInfo} List</b>
     * 
     * @return {@link CatalogInfo} List
     */
    public List<CatalogInfo> getList() {
      return list;
    }
  }

  /**
   * <b>Catalog Information</b>
   */
  public static class CatalogInfo {
    private String catalogId = "";
    private String catalogName = "";
    private String catalogDescription = "";
    private String statusDescription = "";
    private String startDate = "";
    private String endDate = "";
    private String packageDescription = "";
    private String packageName = "";
    private String packageId = "";
    private String priceDescription = "";
    private String logo = "";
    private String currentRecurrentStatus = "";
    private String nextPayDate = "";
    private String use_status = "";

    /**
     * A null object leaves every field as "". Missing keys also give "", and a JSON null gives the
     * text "null".
     */
    public CatalogInfo(final JSONObject obj) {
      if (obj == null) {
        return;
      }
      catalogId = obj.optString("catalog_id");
      catalogName = obj.optString("catalog_name");
      catalogDescription = obj.optString("catalog_description");
      statusDescription = obj.optString("status_description");
      startDate = obj.optString("start_date");
      endDate = obj.optString("end_date");
      packageDescription = obj.optString("package_description");
      packageName = obj.optString("package_name");
      packageId = obj.optString("package_id");
      priceDescription = obj.optString("price_description");
      logo = obj.optString("logo");
      currentRecurrentStatus = obj.optString("current_recurrent_status");
      nextPayDate = obj.optString("next_pay_date");
      use_status = obj.optString("use_status");
    }

    /**
     * <b>Get {@link CatalogInfo#catalogId}</b>
     * 
     * @return {@link CatalogInfo#catalogId}
     */
    public String getCatalogId() {
      return catalogId;
    }

    /**
     * <b>Get {@link CatalogInfo#catalogName}</b>
     * 
     * @return {@link CatalogInfo#catalogName}
     */
    public String getCatalogName() {
      return catalogName;
    }

    /**
     * <b>Get {@link CatalogInfo#catalogDescription}</b>
     * 
     * @return {@link CatalogInfo#catalogDescription}
     */
    public String getCatalogDescription() {
      return catalogDescription;
    }

    /**
     * <b>Get {@link CatalogInfo#statusDescription}</b>
     * 
     * @return {@link CatalogInfo#statusDescription}
     */
    public String getStatusDescription() {
      return statusDescription;
    }

    /**
     * <b>Get {@link CatalogInfo#startDate}</b>
     * 
     * @return {@link CatalogInfo#startDate}
     */
    public String getStartDate() {
      return startDate;
    }

    /**
     * <b>Get {@link CatalogInfo#endDate}</b>
     * 
     * @return {@link CatalogInfo#endDate}
     */
    public String getEndDate() {
      return endDate;
    }

    /**
     * <b>Get {@link CatalogInfo#packageDescription}</b>
     * 
     * @return {@link CatalogInfo#packageDescription}
     */
    public String getPackageDescription() {
      return packageDescription;
    }

    /**
     * <b>Get {@link CatalogInfo#packageName}</b>
     * 
     * @return {@link CatalogInfo#packageName}
     */
    public String getPackageName() {
      return packageName;
    }

    /**
     * <b>Get {@link CatalogInfo#packageId}</b>
     * 
     * @return {@link CatalogInfo#packageId}
     */
    public String getPackageId() {
      return packageId;
    }

    /**
     * <b>Get {@link CatalogInfo#priceDescription}</b>
     * 
     * @return {@link CatalogInfo#priceDescription}
     */
    public String getPriceDescription() {
      return priceDescription;
    }

    /**
     * <b>Get {@link CatalogInfo#logo}</b>
     * 
     * @return {@link CatalogInfo#logo}
     */
    public String getLogo() {
      return logo;
    }

    /**
     * <b>Get {@link CatalogInfo#currentRecurrentStatus}</b>
     * 
     * @return {@link CatalogInfo#currentRecurrentStatus}
     */
    public String getCurrentRecurrentStatus() {
      return currentRecurrentStatus;
    }

    /**
     * <b>Get {@link CatalogInfo#nextPayDate}</b>
     * 
     * @return {@link CatalogInfo#nextPayDate}
     */
    public String getNextPayDate() {
      return nextPayDate;
    }

    /**
     * <b>Get {@link CatalogInfo#use_status}</b>
     * 
     * @return {@link CatalogInfo#use_status}
     */
    public String getUseStatus() {
      return use_status;
    }
    
    /**
     * Set catalog id
     * @param catalogId Catalog id
     */
    public void setCatalogId(final String catalogId) {
      // The only setter on this class; every other field is fixed after construction.
      this.catalogId = catalogId;
    }
  }

  /**
   * <b>點數方案列表</b>
   */
  public static class CreditsPackageList {
    private List<CreditsPackage> list = null;

    /**
     * A null array leaves list null. Non-object entries become default-valued packages, with
     * credits -1, so indexes match the source array.
     */
    public CreditsPackageList(final JSONArray arr) {
      if (arr == null) {
        return;
      }
      list = new ArrayList<CreditsPackage>();
      int count = arr.length();
      for (int i = 0; i < count; i++) {
        list.add(new CreditsPackage(arr.optJSONObject(i)));
      }
    }

    /**
     * <b>Get {@link CreditsPackage} by Index</b>
     * 
     * @param index Get {@link CreditsPackage} by index
     * 
     * @return {@link CreditsPackage}
     */
    public CreditsPackage get(final int index) {
      // Throws NullPointerException when built from a null array.
      return list.get(index);
    }

    /**
     * <b>Get {@link CreditsPackage} List</b>
     * 
     * @return {@link CreditsPackage} List
     */
    public List<CreditsPackage> getList() {
      return list;
    }
  }

  /**
   * <b>點數方案</b>
   */
  public static class CreditsPackage extends PackageInfo {
    /**
     * Reads exactly the keys PackageInfo reads, with the same defaults for null or missing values.
     */
    public CreditsPackage(final JSONObject obj) {
      super(obj);
    }
  }

  /**
   * <b>點數資訊</b>
   */
  public static class CreditsInfo {
    private int credits = 0;
    private String creditsDescription = "";
    private String creaitsRemind = "";
    private CreditsBalanceDetailsList details = null;

    /**
     * A null object leaves credits 0, both texts "" and details null. With an object, details is
     * always created, but its list is null when "details" is absent.
     */
    public CreditsInfo(final JSONObject obj) {
      if (obj == null) {
        return;
      }
      credits = obj.optInt("credits");
      creditsDescription = obj.optString("credits_description");
      // The key is read exactly as written. Its spelling must match the response for the value to
      // be found; otherwise the field is "".
      creaitsRemind = obj.optString("creaits_remind");
      details = new CreditsBalanceDetailsList(obj.optJSONArray("details"));
    }

    /**
     * <b>Get {@link CreditsInfo#credits}</b>
     * 
     * @return {@link #credits}
     */
    public int getCredits() {
      return credits;
    }

    /**
     * <b>Get {@link CreditsInfo#creditsDescription}</b>
     * 
     * @return {@link CreditsInfo#creditsDescription}
     */
    public String getCreditsDescription() {
      return creditsDescription;
    }

    /**
     * <b>Get {@link CreditsInfo#creaitsRemind}</b>
     * 
     * @return {@link CreditsInfo#creaitsRemind}
     */
    public String getCreaitsRemind() {
      return creaitsRemind;
    }

    /**
     * <b>Get {@link CreditsInfo#details} List</b>
     * 
     * @return {@link CreditsInfo#details} List
     */
    public CreditsBalanceDetailsList getDetails() {
      return details;
    }
  }

  /**
   * <b>點數類別詳細資訊列表</b>
   */
  public static class CreditsBalanceDetailsList {
    private List<CreditsBalanceDetails> list = null;

    /**
     * A null array leaves list null. This is the case for a CreditsInfo whose object had no
     * "details" array. Non-object entries become zero-valued details, so indexes match the source
     * array.
     */
    public CreditsBalanceDetailsList(final JSONArray arr) {
      if (arr == null) {
        return;
      }
      list = new ArrayList<CreditsBalanceDetails>();
      int count = arr.length();
      for (int i = 0; i < count; i++) {
        list.add(new CreditsBalanceDetails(arr.optJSONObject(i)));
      }
    }

    /**
     * <b>Get {@link CreditsBalanceDetails} by Index</b>
     * 
     * @param index Get {@link CreditsBalanceDetails} by index
     * 
     * @return {@link CreditsBalanceDetails}
     */
    public CreditsBalanceDetails get(final int index) {
      return list.get(index);
    }

    /**
     * <b>Get {@link CreditsBalanceDetails} List</b>
     * 
     * @return {@link CreditsBalanceDetails} List
     */
    public List<CreditsBalanceDetails> getList() {
      return list;
    }

    /**
     * <b>Get Size</b>
     * 
     * @return Size
     */
    public int size() {
      // Throws NullPointerException when built from a null array, so check getList for null before
      // calling this on details from CreditsInfo.
      return list.size();
    }
  }

  /**
   * <b>點數類別詳細資訊</b>
   */
  public static class CreditsBalanceDetails {
    private String creditsType = "";
    private String creditsDesc = "";
    private int credits = 0;
    private String expiredDate = "";
    private int useCredits = 0;

    /**
     * A null object or missing keys give "" for text and 0 for credits and useCredits.
     */
    public CreditsBalanceDetails(final JSONObject obj) {
      if (obj == null) {
        return;
      }
      creditsType = obj.optString("credits_type");
      creditsDesc = obj.optString("credits_desc");
      credits = obj.optInt("credits");
      expiredDate = obj.optString("expired_date");
      useCredits = obj.optInt("use_credits");
    }

    /**
     * <b>Get {@link CreditsBalanceDetails#creditsType}</b>
     * 
     * @return {@link CreditsBalanceDetails#creditsType}
     */
    public String getCreditsType() {
      return creditsType;
    }

    /**
     * <b>Get {@link CreditsBalanceDetails#creditsDesc}</b>
     * 
     * @return {@link CreditsBalanceDetails#creditsDesc}
     */
    public String getCreditsDesc() {
      return creditsDesc;
    }

    /**
     * <b>Get {@link CreditsBalanceDetails#credits}</b>
     * 
     * @return {@link CreditsBalanceDetails#credits}
     */
    public int getCredits() {
      return credits;
    }

    /**
     * <b>Get {@link CreditsBalanceDetails#expiredDate}</b>
     * 
     * @return {@link CreditsBalanceDetails#expiredDate}
     */
    public String getExpiredDate() {
      return expiredDate;
    }

    /**
     * <b>Get {@link CreditsBalanceDetails#useCredits}</b>
     * 
     * @return {@link CreditsBalanceDetails#useCredits}
     */
    public int getUseCredits() {
      return useCredits;
    }

  }

  /**
   * <b>ACG Group Package Information List</b>
   */
  public static class AcgGroupPackageInfoList {
    private List<AcgGroupPackageInfo> list = null;

    /**
     * A null array leaves list null. Non-object entries become groups with empty strings and null
     * packages, so indexes match the source array.
     */
    public AcgGroupPackageInfoList(final JSONArray arr) {
      if (arr == null) {
        return;
      }
      list = new ArrayList<AcgGroupPackageInfo>();
      int count = arr.length();
      for (int i = 0; i < count; i++) {
        list.add(new AcgGroupPackageInfo(arr.optJSONObject(i)));
      }
    }

    /**
     * <b>Get {@link AcgGroupPackageInfo} by Index</b>
     * 
     * @param index Get {@link AcgGroupPackageInfo} by index
     * 
     * @return {@link AcgGroupPackageInfo}
     */
    public AcgGroupPackageInfo get(final int index) {
      // Throws NullPointerException when built from a null array.
      return list.get(index);
    }

    /**
     * <b>Get {@link AcgGroupPackageInfo} List</b>
     * 
     * @return {@link AcgGroupPackageInfo} List
     */
    public List<AcgGroupPackageInfo> getList() {
      return list;
    }
  }

  /**
   * <b>ACG Group Package Information</b>
   */
  public static class AcgGroupPackageInfo {
    private String groupId = "";
    private String title = "";
    private String description = "";
    private String remark = "";
    private String product_id = "";
    private String sub_title = "";
    private String logo_url = "";
    private String third_party_data = "";
    private String current_recurrent_status = "";
    private AcgPackageInfoList packages = null;

    /**
     * A null object leaves all strings "" and packages null. With an object, packages is always
     * created, but its list is null when "packages" is absent.
     */
    public AcgGroupPackageInfo(final JSONObject obj) {
      if (obj == null) {
        return;
      }
      groupId = obj.optString("group_id");
      title = obj.optString("title");
      description = obj.optString("description");
      remark = obj.optString("remark");
      product_id = obj.optString("product_id");
      sub_title = obj.optString("sub_title");
      logo_url = obj.optString("logo_url");
      third_party_data = obj.optString("third_party_data");
      current_recurrent_status = obj.optString("current_recurrent_status");
      // Packages
      packages = new AcgPackageInfoList(obj.optJSONArray("packages"));

      // Logs every parsed group's title at error level, once for each group built from a non-null
      // object.
      Log.e("DataClass", "title:" + title);
    }

    /**
     * <b>Get {@link AcgGroupPackageInfo#groupId}</b>
     * 
     * @return {@link AcgGroupPackageInfo#groupId}
     */
    public String getGroupId() {
      return groupId;
    }

    /**
     * <b>Get {@link AcgGroupPackageInfo#title}</b>
     * 
     * @return {@link AcgGroupPackageInfo#title}
     */
    public String getTitle() {
      return title;
    }

    /**
     * <b>Get {@link AcgGroupPackageInfo#description}</b>
     * 
     * @return {@link AcgGroupPackageInfo#description}
     */
    public String getDescription() {
      return description;
    }

    /**
     * <b>Get {@link AcgGroupPackageInfo#remark}</b>
     * 
     * @return {@link AcgGroupPackageInfo#remark}
     */
    public String getRemark() {
      return remark;
    }

    /**
     * <b>Get {@link AcgGroupPackageInfo#product_id}</b>
     * 
     * @return {@link AcgGroupPackageInfo#product_id}
     */
    public String getProductId() {
      return product_id;
    }

    /**
     * <b>Get {@link AcgGroupPackageInfo#sub_title}</b>
     * 
     * @return {@link AcgGroupPackageInfo#sub_title}
     */
    public String getSubTitle() {
      return sub_title;
    }

    /**
     * <b>Get {@link AcgGroupPackageInfo#logo_url}</b>
     * 
     * @return {@link AcgGroupPackageInfo#logo_url}
     */
    public String getLogoUrl() {
      return logo_url;
    }

    /**
     * <b>Get {@link AcgGroupPackageInfo#third_party_data}</b>
     * 
     * @return {@link AcgGroupPackageInfo#third_party_data}
     */
    public String getThirdPartyData() {
      return third_party_data;
    }

    /**
     * <b>Get {@link AcgGroupPackageInfo#current_recurrent_status}</b>
     * 
     * @return {@link AcgGroupPackageInfo#current_recurrent_status}
     */
    public String getCurrentRecurrentStatus() {
      return current_recurrent_status;
    }

    /**
     * <b>Get {@link AcgGroupPackageInfo#packages}</b>
     * 
     * @return {@link AcgGroupPackageInfo#packages}
     */
    public AcgPackageInfoList getPackages() {
      return packages;
    }
  }

  /**
   * <b>ACG Package Information List</b>
   */
  public static class AcgPackageInfoList {
    private List<AcgPackageInfo> list = null;

    /**
     * A null array leaves list null. Non-object entries become packages with all fields "", so
     * indexes match the source array.
     */
    public AcgPackageInfoList(final JSONArray arr) {
      if (arr == null) {
        return;
      }
      list = new ArrayList<AcgPackageInfo>();
      int count = arr.length();
      for (int i = 0; i < count; i++) {
        list.add(new AcgPackageInfo(arr.optJSONObject(i)));
      }
    }

    /**
     * <b>Get {@link AcgPackageInfo} by Index</b>
     * 
     * @param index Get {@link AcgPackageInfo} by index
     * 
     * @return {@link AcgPackageInfo}
     */
    public AcgPackageInfo get(final int index) {
      // Throws NullPointerException when built from a null array.
      return list.get(index);
    }

    /**
     * <b>Get {@link AcgPackageInfo} List</b>
     * 
     * @return {@link AcgPackageInfo} List
     */
    public List<AcgPackageInfo> getList() {
      return list;
    }
  }

  /**
   * <b>ACG Package Information</b>
   */
  public static class AcgPackageInfo {
    private String name = "";
    private String package_id = "";
    private String selling_price = "";
    private String selling_price_period = "";
    private String bsm_package_id = "";
    private String vendor_package_id = "";
    private String recurrent_list = "";
    private String qr_code_url = "";
    private String qr_code_desc = "";
    private String iab_product_id = "";
    private String sku_type = "";
    private String qr_code_in_purchase = "";

    /**
     * A null object leaves every field "". Only the five fields after recurrent_list have a JSON
     * null turned back into "". The first seven keep the text "null".
     */
    public AcgPackageInfo(final JSONObject obj) {
      if (obj == null) {
        return;
      }
      name = obj.optString("name");
      package_id = obj.optString("package_id");
      selling_price = obj.optString("selling_price");
      selling_price_period = obj.optString("selling_price_period");
      bsm_package_id = obj.optString("bsm_package_id");
      vendor_package_id = obj.optString("vendor_package_id");
      recurrent_list = obj.optString("recurrent_list");

      // A JSON null comes back from optString as the text "null"
      qr_code_url = obj.optString("qr_code_url");
      // The match ignores case, so "NULL" or "Null" is cleared as well. A real value spelled that
      // way would also become "".
      if (qr_code_url.equalsIgnoreCase("null")) {
        qr_code_url = "";
      }

      qr_code_desc = obj.optString("qr_code_desc");
      if (qr_code_desc.equalsIgnoreCase("null")) {
        qr_code_desc = "";
      }

      iab_product_id = obj.optString("iab_product_id");
      if (iab_product_id.equalsIgnoreCase("null")) {
        iab_product_id = "";
      }

      sku_type = obj.optString("sku_type");
      if (sku_type.equalsIgnoreCase("null")) {
        sku_type = "";
      }

      qr_code_in_purchase = obj.optString("qr_code_in_purchase");
      if (qr_code_in_purchase.equalsIgnoreCase("null")) {
        qr_code_in_purchase = "";
      }
    }

    /**
     * @return the name
     */
    public String getName() {
      return name;
    }

    /**
     * @return the package_id
     */
    public String getPackage_id() {
      return package_id;
    }

    /**
     * @return the selling_price
     */
    public String getSelling_price() {
      return selling_price;
    }

    /**
     * @return the selling_price_period
     */
    public String getSelling_price_period() {
      return selling_price_period;
    }

    /**
     * @return the bsm_package_id
     */
    public String getBsm_package_id() {
      return bsm_package_id;
    }

    /**
     * @return the vendor_package_id
     */
    public String getVendor_package_id() {
      return vendor_package_id;
    }

    /**
     * @return the recurrent_list
     */
    public String getRecurrent_list() {
      return recurrent_list;
    }

    /**
     * @return the qr_code_url
     */
    public String getQr_code_url() {
      return qr_code_url;
    }

    /**
     * @return the qr_code_desc
     */
    public String getQr_code_desc() {
      return qr_code_desc;
    }

    /**
     * @return the iab_product_id
     */
    public String getIab_product_id() {
      return iab_product_id;
    }

    /**
     * @return the sku_type
     */
    public String getSku_type() {
      return sku_type;
    }

    /**
     * @return the qr_code_in_purchase
     */
    public String getQr_code_in_purchase() {
      return qr_code_in_purchase;
    }
  }

  /**
   * <b>現有購買套餐組合詳細資料</b>
   */
  public static class PackageDetail {
    private String catalogId = "";
    private String catalogDescription = "";
    private String statusDescription = "";
    private String startDate = "";
    private String endDate = "";
    private String packageDescription = "";
    private String packageName = "";
    private String packageId = "";
    private String priceDescription = "";
    private String price = "";
    private String logo = "";
    private String costCredits = "";
    private String afterCredits = "";
    private int creditsBalance = -1;
    private int credits = -1;
    private String days = "";
    private String recurrent = "";
    private String nextPayDate = "";
    private String currentRecurrentStatus = "";
    private String use_status = "";

    /**
     * A null object leaves every string "" and both creditsBalance and credits at -1. A present
     * object with either key missing gives 0. So -1 means no object was given, not that the value
     * was missing.
     */
    public PackageDetail(final JSONObject obj) {
      if (obj == null) {
        return;
      }
      catalogId = obj.optString("catalog_id");
      catalogDescription = obj.optString("catalog_description");
      statusDescription = obj.optString("status_description");
      startDate = obj.optString("start_date");
      endDate = obj.optString("end_date");
      packageDescription = obj.optString("package_description");
      packageName = obj.optString("package_name");
      packageId = obj.optString("package_id");
      priceDescription = obj.optString("price_description");
      price = obj.optString("price");
      logo = obj.optString("logo");
      costCredits = obj.optString("cost_credits");
      afterCredits = obj.optString("after_credits");
      // optInt accepts numeric strings and truncates decimals; "30" gives 30, 30.5 gives 30, and
      // other text gives 0.
      creditsBalance = obj.optInt("credits_balance");
      credits = obj.optInt("credits");
      days = obj.optString("days");
      recurrent = obj.optString("recurrent");
      nextPayDate = obj.optString("next_pay_date");
      currentRecurrentStatus = obj.optString("current_recurrent_status");
      use_status = obj.optString("use_status");
    }

    /**
     * <b>Get {@link PackageDetail#catalogId}</b>
     *
     * @return {@link PackageDetail#catalogId}
     */
    public String getCatalogId() {
      return catalogId;
    }

    /**
     * <b>Get {@link PackageDetail#catalogDescription}</b>
     *
     * @return {@link PackageDetail#catalogDescription}
     */
    public String getCatalogDescription() {
      return catalogDescription;
    }

    /**
     * <b>Get {@link PackageDetail#statusDescription}</b>
     *
     * @return {@link PackageDetail#statusDescription}
     */
    public String getStatusDescription() {
      return statusDescription;
    }

    /**
     * <b>Get {@link PackageDetail#startDate}</b>
     *
     * @return {@link PackageDetail#startDate}
     */
    public String getStartDate() {
      return startDate;
    }

    /**
     * <b>Get {@link PackageDetail#endDate}</b>
     *
     * @return {@link PackageDetail#endDate}
     */
    public String getEndDate() {
      return endDate;
    }

    /**
     * <b>Get {@link PackageDetail#packageDescription}</b>
     *
     * @return {@link PackageDetail#packageDescription}
     */
    public String getPackageDescription() {
      return packageDescription;
    }

    /**
     * <b>Get {@link PackageDetail#packageName}</b>
     *
     * @return {@link PackageDetail#packageName}
     */
    public String getPackageName() {
      return packageName;
    }

    /**
     * <b>Get {@link PackageDetail#packageId}</b>
     *
     * @return {@link PackageDetail#packageId}
     */
    public String getPackageId() {
      return packageId;
    }

    /**
     * <b>Get {@link PackageDetail#priceDescription}</b>
     *
     * @return {@link PackageDetail#priceDescription}
     */
    public String getPriceDescription() {
      return priceDescription;
    }

    /**
     * <b>Get {@link PackageDetail#price}</b>
     *
     * @return {@link PackageDetail#price}
     */
    public String getPrice() {
      return price;
    }

    /**
     * <b>Get {@link PackageDetail#logo}</b>
     *
     * @return {@link PackageDetail#logo}
     */
    public String getLogo() {
      return logo;
    }

    /**
     * <b>Get {@link PackageDetail#costCredits}</b>
     *
     * @return {@link PackageDetail#costCredits}
     */
    public String getCostCredits() {
      return costCredits;
    }

    /**
     * <b>Get {@link PackageDetail#afterCredits}</b>
     *
     * @return {@link PackageDetail#afterCredits}
     */
    public String getAfterCredits() {
      return afterCredits;
    }

    /**
     * <b>Get {@link PackageDetail#creditsBalance}</b>
     *
     * @return {@link PackageDetail#creditsBalance}
     */
    public int getCreditsBalance() {
      return creditsBalance;
    }

    /**
     * <b>Get {@link PackageDetail#credits}</b>
     *
     * @return {@link PackageDetail#credits}
     */
    public int getCredits() {
      return credits;
    }

    /**
     * <b>Get {@link PackageDetail#days}</b>
     *
     * @return {@link PackageDetail#days}
     */
    public String getDays() {
      return days;
    }

    /**
     * <b>Get {@link PackageDetail#recurrent}</b>
     *
     * @return {@link PackageDetail#recurrent}
     */
    public String getRecurrent() {
      return recurrent;
    }

    /**
     * <b>Get {@link PackageDetail#nextPayDate}</b>
     *
     * @return {@link PackageDetail#nextPayDate}
     */
    public String getNextPayDate() {
      return nextPayDate;
    }

    /**
     * <b>Get {@link PackageDetail#currentRecurrentStatus}</b>
     *
     * @return {@link PackageDetail#currentRecurrentStatus}
     */
    public String getCurrentRecurrentStatus() {
      return currentRecurrentStatus;
    }

    /**
     * <b>Get {@link PackageDetail#use_status}</b>
     *
     * @return {@link PackageDetail#use_status}
     */
    public String getUseStatus() {
      return use_status;
    }
  }

  /**
   * 購買紀錄
   */
  public static class PurchaseInfoList {
    private List<PurchaseInfo> list = null;

    /**
     * A null array leaves list null. Non-object entries become records with all fields "", so
     * indexes match the source array.
     */
    public PurchaseInfoList(final JSONArray arr) {
      if (arr == null) {
        return;
      }
      list = new ArrayList<PurchaseInfo>();
      int count = arr.length();
      for (int i = 0; i < count; i++) {
        list.add(new PurchaseInfo(arr.optJSONObject(i)));
      }
    }

    /**
     * <b>Get {@link PurchaseInfo} by Index</b>
     * 
     * @param index Get {@link PurchaseInfo} by index
     * 
     * @return {@link PurchaseInfo}
     */
    public PurchaseInfo get(final int index) {
      // Throws NullPointerException when built from a null array.
      return list.get(index);
    }

    /**
     * <b>Get {@link PurchaseInfo} List</b>
     * 
     * @return {@link PurchaseInfo} List
     */
    public List<PurchaseInfo> getList() {
      return list;
    }
  }

  /**
   * 購買紀錄
   */
  public static class PurchaseInfo {
    private String catalogId = "";
    private String catalogName = "";
    private String catalog_description = "";
    private String status_description = "";
    private String start_date = "";
    private String end_date = "";
    private String package_name = "";
    private String price_description = "";
    private String amount_description = "";
    private String purchase_date = "";
    private String purchase_datetime = "";
    private String purchase_id = "";
    private String card_no = "";
    private String pay_type = "";
    private String invoice_no = "";
    private String invoice_date = "";
    private String invoice_einv_id = "";
    private String invoice_gift_flg = "";
    private String cost_credits = "";
    private String after_credits = "";
    private String recurrent = "";
    private String next_pay_date = "";
    private String pay_type_code = "";
    private String logo = "";
    private String use_status = "";

    /**
     * A null object leaves every field "". Missing keys also give "", and a JSON null arrives as
     * the text "null", which is kept.
     */
    public PurchaseInfo(final JSONObject obj) {
      if (obj == null) {
        return;
      }
      catalogId = obj.optString("catalog_id");
      catalogName = obj.optString("catalog_name");
      catalog_description = obj.optString("catalog_description");
      status_description = obj.optString("status_description");
      start_date = obj.optString("start_date");
      end_date = obj.optString("end_date");
      package_name = obj.optString("package_name");
      price_description = obj.optString("price_description");
      amount_description = obj.optString("amount_description");
      purchase_date = obj.optString("purchase_date");
      purchase_datetime = obj.optString("purchase_datetime");
      purchase_id = obj.optString("purchase_id");
      card_no = obj.optString("card_no");
      pay_type = obj.optString("pay_type");
      invoice_no = obj.optString("invoice_no");
      invoice_date = obj.optString("invoice_date");
      invoice_einv_id = obj.optString("invoice_einv_id");
      invoice_gift_flg = obj.optString("invoice_gift_flg");
      cost_credits = obj.optString("cost_credits");
      after_credits = obj.optString("after_credits");
      recurrent = obj.optString("recurrent");
      next_pay_date = obj.optString("next_pay_date");
      pay_type_code = obj.optString("pay_type_code");
      logo = obj.optString("logo");
      use_status = obj.optString("use_status");
    }

    /**
     * <b>Get {@link PurchaseInfo#catalogId}</b>
     * 
     * @return {@link PurchaseInfo#catalogId}
     */
    public String getCatalogId() {
      return catalogId;
    }

    /**
     * <b>Get {@link PurchaseInfo#catalogName}</b>
     * 
     * @return {@link PurchaseInfo#catalogName}
     */
    public String getCatalogName() {
      return catalogName;
    }

    /**
     * <b>Get {@link PurchaseInfo#catalog_description}</b>
     * 
     * @return {@link PurchaseInfo#catalog_description}
     */
    public String getCatalogDescription() {
      return catalog_description;
    }

    /**
     * <b>Get {@link PurchaseInfo#status_description}</b>
     * 
     * @return {@link PurchaseInfo#status_description}
     */
    public String getStatusDescription() {
      return status_description;
    }

    /**
     * <b>Get {@link PurchaseInfo#start_date}</b>
     * 
     * @return {@link PurchaseInfo#start_date}
     */
    public String getStartDate() {
      return start_date;
    }

    /**
     * <b>Get {@link PurchaseInfo#end_date}</b>
     * 
     * @return {@link PurchaseInfo#end_date}
     */
    public String getEndDate() {
      return end_date;
    }

    /**
     * <b>Get {@link PurchaseInfo#package_name}</b>
     * 
     * @return {@link PurchaseInfo#package_name}
     */
    public String getPackageName() {
      return package_name;
    }

    /**
     * <b>Get {@link PurchaseInfo#price_description}</b>
     * 
     * @return {@link PurchaseInfo#price_description}
     */
    public String getPriceDescription() {
      return price_description;
    }

    /**
     * <b>Get {@link PurchaseInfo#amount_description}</b>
     * 
     * @return {@link PurchaseInfo#amount_description}
     */
    public String getAmountDescription() {
      return amount_description;
    }

    /**
     * <b>Get {@link PurchaseInfo#purchase_date}</b>
     * 
     * @return {@link PurchaseInfo#purchase_date}
     */
    public String getPurchaseDate() {
      return purchase_date;
    }

    public String getPurchaseDatetime() {
      return purchase_datetime;
    }

    /**
     * <b>Get {@link PurchaseInfo#purchase_id}</b>
     * 
     * @return {@link PurchaseInfo#purchase_id}
     */
    public String getPurchaseId() {
      return purchase_id;
    }

    /**
     * <b>Get {@link PurchaseInfo#card_no}</b>
     * 
     * @return {@link PurchaseInfo#card_no}
     */
    public String getCardNo() {
      return card_no;
    }

    /**
     * <b>Get {@link PurchaseInfo#pay_type}</b>
     * 
     * @return {@link PurchaseInfo#pay_type}
     */
    public String getPayType() {
      return pay_type;
    }

    /**
     * <b>Get {@link PurchaseInfo#invoice_no}</b>
     * 
     * @return {@link PurchaseInfo#invoice_no}
     */
    public String getInvoiceNo() {
      return invoice_no;
    }

    /**
     * <b>Get {@link PurchaseInfo#invoice_date}</b>
     * 
     * @return {@link PurchaseInfo#invoice_date}
     */
    public String getInvoiceDate() {
      return invoice_date;
    }

    /**
     * <b>Get {@link PurchaseInfo#invoice_einv_id}</b>
     * 
     * @return {@link PurchaseInfo#invoice_einv_id}
     */
    public String getInvoiceEinvId() {
      return invoice_einv_id;
    }

    /**
     * <b>Get {@link PurchaseInfo#invoice_gift_flg}</b>
     * 
     * @return {@link PurchaseInfo#invoice_gift_flg}
     */
    public String getInvoiceGiftFlg() {
      return invoice_gift_flg;
    }

    /**
     * <b>Get {@link PurchaseInfo#cost_credits}</b>
     * 
     * @return {@link PurchaseInfo#cost_credits}
     */
    public String getCostCredits() {
      return cost_credits;
    }

    /**
     * <b>Get {@link PurchaseInfo#after_credits}</b>
     * 
     * @return {@link PurchaseInfo#after_credits}
     */
    public String getAfterCredits() {
      return after_credits;
    }

    /**
     * <b>Get {@link PurchaseInfo#recurrent}</b>
     * 
     * @return {@link PurchaseInfo#recurrent}
     */
    public String getRecurrent() {
      return recurrent;
    }

    /**
     * <b>Get {@link PurchaseInfo#next_pay_date}</b>
     * 
     * @return {@link PurchaseInfo#next_pay_date}
     */
    public String getNextPayDate() {
      return next_pay_date;
    }

    /**
     * <b>Get {@link PurchaseInfo#pay_type_code}</b>
     * 
     * @return {@link PurchaseInfo#pay_type_code}
     */
    public String getPayTypeCode() {
      return pay_type_code;
    }

    /**
     * <b>Get {@link PurchaseInfo#logo}</b>
     * 
     * @return {@link PurchaseInfo#logo}
     */
    public String getLogo() {
      return logo;
    }

    /**
     * <b>Get {@link PurchaseInfo#use_status}</b>
     * 
     * @return {@link PurchaseInfo#use_status}
     */
    public String getUseStatus() {
      return use_status;
    }
  }
}
