/*
 * Process-wide singleton over one SharedPreferences file, storing activation state, activation
 * code, app key and a token under short string keys. Every accessor is synchronized on the
 * instance, and every write uses commit, which saves synchronously. ActiveState converts the
 * stored int back to an enum.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreManager {

  public static enum ActiveState {
    UNACTIVE(0), ACTIVING(1), ACTIVED(2);
    private int value;

    private ActiveState(int value) {
      this.value = value;
    }

    /**
     * Any unknown value maps to UNACTIVE. For example, getState with nothing stored reads the
     * default -1, which gives UNACTIVE.
     */
    public static ActiveState fromValue(int value) {
      switch (value) {
        case 0:
          return UNACTIVE;
        case 1:
          return ACTIVING;
        case 2:
          return ACTIVED;
        default:
          return UNACTIVE;
      }
    }

    public int getValue() {
      return value;
    }
  }

  /**
   * volatile is used by the double-checked locking in getInstance.
   */
  private static volatile StoreManager instance = null;
  private final Context context;
  private SharedPreferences prefs = null;

  private StoreManager(Context context) {
    if (context == null) {
      throw new NullPointerException("StoreManager context can`t be null!");
    }
    this.context = context;
    prefs = context.getSharedPreferences("com.lndata.jice.store", Context.MODE_PRIVATE);
  }

  /**
   * Only the context from the first call is kept; later calls return that instance and ignore
   * their argument. A null context on the first call throws from the constructor.
   */
  public static StoreManager getInstance(final Context context) {
    if (instance == null) {
      synchronized (StoreManager.class) {
        if (instance == null) {
          instance = new StoreManager(context);
        }
      }
    }
    return instance;
  }

  /**
   * After removal, getActivationCode falls back to "".
   */
  protected synchronized void clearActivationCode() {
    SharedPreferences.Editor editor = prefs.edit();
    editor.remove("04");
    editor.commit();
  }

  protected synchronized ActiveState getState() {
    int statevalue = prefs.getInt("03", -1);
    return ActiveState.fromValue(statevalue);
  }

  protected synchronized String getAppKey() {
    return prefs.getString("05", "");
  }

  protected synchronized String getActivationCode() {
    return prefs.getString("04", "");
  }


  protected synchronized void setState(ActiveState state) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("03", state.getValue());
    editor.commit();
  }

  protected synchronized void saveToken(final String token) {
    try {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString("02", token);
      editor.commit();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public synchronized void setAppKey(final String value) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("05", value);
    editor.commit();
  }

  protected synchronized void setActivationCode(String activationCode) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("04", activationCode);
    editor.commit();
  }

}
