package ad.url;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Device;

/** The VAST macro filling, as LiAds3Handler.loadIMA and the player set it up. */
@RunWith(RobolectricTestRunner.class)
public class AdUrlsReplaceUtilsTest {

	private static final String VAST = "https://ads.example/vast?lmt=[LMT]&aid=[AID]&ifa=[ifa]&dev=[DEVICEID]&cb=[CACHE_BREAKER]&ts=[timestamp]"
			+ "&ua=[USERAGENT]&ua2=[ua]&store=[APP_STOREURL]&bundle=[APP_BUNDLE]&name=[APPNAME]&ip=[IPADDRESS]&dn=[DN]"
			+ "&cid=[CONTENT_ID]&asset=[ASSET_ID]&cdn=[CDN_CODE]&g=%5Bgenres%5D&c=%5Bcountries%5D&os=[osversion]&bp=[BREAKPOSITION]"
			+ "&pt=[PLACEMENTTYPE]&type=[ADTYPE]&puid=[puid]&dnt=[do_not_track_flag]&dom=[DOMAIN]&dn2=[dn]&cbust=[CACHEBUSTING]&ip2=[ipaddress]"
			+ "&sdk=[sdk_version_string]&ua3=[useragent]&net=[networkconnectiontype]&app=[appurl]&gaid=[unhashedGoogleAdID]&ab=[appbundle]"
			+ "&ct=[CLICKTYPE]&act=%5Bactors%5D&dir=%5Bdirectors%5D&x=[UNKNOWN]";

	@Test
	public void eachMacroIsFilledAndUnknownOnesStay() {
		Context context = RuntimeEnvironment.getApplication();
		Device.online(context);
		String pkg = context.getPackageName();
		String dn = Build.MANUFACTURER + "," + Build.BRAND + "," + Build.MODEL;

		AdUrlsReplacer replacer = AdUrlsReplaceUtils.Factory.create(context, "aaid-9", false, "puid-7", "DEV1", "198.51.100.7");
		replacer.setUserAgent("UA/1");
		replacer.setContentId("c-1");
		replacer.setAssetId("a-1");
		replacer.setCdnCode("cdn-x");
		replacer.setGenre("action drama");
		replacer.setCountriesGroup("TW");
		replacer.setActors("A B");
		replacer.setDirectors("D");
		replacer.setBreakPosition("2");
		assertEquals("https://ads.example/vast?lmt=0&aid=aaid-9&ifa=aaid-9&dev=DEV1&cb=T&ts=T&ua=UA%2F1&ua2=UA%2F1&store=market://details?id=" + pkg
				+ "&bundle=" + pkg + "&name=" + pkg + "&ip=198.51.100.7&dn=" + dn + "&cid=c-1&asset=a-1&cdn=cdn-x&g=action+drama&c=TW"
				+ "&os=" + Build.VERSION.RELEASE + "&bp=2&pt=1&type=video&puid=puid-7&dnt=false&dom=&dn2=" + dn + "&cbust=T&ip2=198.51.100.7"
				+ "&sdk=" + Build.VERSION.RELEASE + "&ua3=UA%2F1&net=ETHERNET&app=market://details?id=" + pkg + "&gaid=aaid-9&ab=" + pkg
				+ "&ct=0&act=A+B&dir=D&x=[UNKNOWN]",
				replacer.replaceMacros(VAST).replaceAll("(cb|ts|cbust)=\\d{13}&", "$1=T&"));

		// Limited ad tracking: puid stands for the ad id; macros without a value, and a break position
		// other than 1..3, stay in the URL.
		replacer = AdUrlsReplaceUtils.Factory.create(context, "aaid-9", true, "puid-7", "DEV1", "198.51.100.7");
		replacer.setBreakPosition("0");
		assertEquals("lmt=1&aid=puid-7&gaid=puid-7&dnt=true&cid=[CONTENT_ID]&bp=[BREAKPOSITION]",
				replacer.replaceMacros("lmt=[LMT]&aid=[AID]&gaid=[unhashedGoogleAdID]&dnt=[do_not_track_flag]&cid=[CONTENT_ID]&bp=[BREAKPOSITION]"));
		assertEquals("", replacer.replaceMacros(""));
	}
}
