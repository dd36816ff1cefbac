package lineup;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of the channel_lineup table. channel_id is the channel number, cdn the content id the
 * channel streams under, and content_type one of "channel", "vod-channel" and
 * "playout-channel".
 */
public class ChannelLineup implements Serializable {

	private final int id;
	private String stationId;
	private String name;
	private String logoTv;
	private String logoMobile;
	private String category;
	private String channelId;
	private String cdn;
	private final int isHd;
	private String contentType;
	private String liad;
	private String trial;
	private String packageInfoId;
	private String chargeMode;
	private final int isSel;
	private EpgEntry currentEpg;

	private String tableName = "";
	private String trLogo = "";
	private String tlLogo = "";
	private String brLogo = "";
	private String blLogo = "";

	/**
	 * The stream URL last resolved for the channel.
	 */
	public String videoUrl = "";

	/**
	 * A row with no data: id 0 and every text "".
	 */
	public ChannelLineup() {
		this(0, "", "", "", "", "", "", "", 0, "", "", "", "", "", 0, null);
	}

	public ChannelLineup(int id, String stationId, String name, String logoTv, String logoMobile, String category,
			String channelId, String cdn, int isHd, String contentType, String liad, String trial, String packageInfoId,
			String chargeMode, int isSel, EpgEntry currentEpg) {
		this.id = id;
		this.stationId = stationId;
		this.name = name;
		this.logoTv = logoTv;
		this.logoMobile = logoMobile;
		this.category = category;
		this.channelId = channelId;
		this.cdn = cdn;
		this.isHd = isHd;
		this.contentType = contentType;
		this.liad = liad;
		this.trial = trial;
		this.packageInfoId = packageInfoId;
		this.chargeMode = chargeMode;
		this.isSel = isSel;
		this.currentEpg = currentEpg;
	}

	/**
	 * The ChannelLineup rows of the list, in order; other elements are left out.
	 */
	public static ArrayList<ChannelLineup> fromList(ArrayList list) {
		ArrayList<ChannelLineup> items = new ArrayList<>();
		if (list == null) {
			return items;
		}
		for (Object item : list) {
			if (item instanceof ChannelLineup) {
				items.add((ChannelLineup) item);
			}
		}
		return items;
	}

	/**
	 * Columns read as SQL NULL become "", so the row can be compared and joined without null
	 * checks.
	 */
	public void prepare() {
		stationId = orEmpty(stationId);
		name = orEmpty(name);
		logoTv = orEmpty(logoTv);
		logoMobile = orEmpty(logoMobile);
		category = orEmpty(category);
		channelId = orEmpty(channelId);
		cdn = orEmpty(cdn);
		contentType = orEmpty(contentType);
		liad = orEmpty(liad);
		trial = orEmpty(trial);
		packageInfoId = orEmpty(packageInfoId);
		chargeMode = orEmpty(chargeMode);
	}

	private static String orEmpty(String value) {
		return value == null ? "" : value;
	}

	public String getId() {
		return String.valueOf(id);
	}

	public String getStationId() {
		return stationId;
	}

	public String getEpgChannelId() {
		return stationId;
	}

	public String getChannelCode() {
		return stationId;
	}

	public String getName() {
		return name;
	}

	public String getChannelName() {
		return name;
	}

	public String getTitle() {
		return name;
	}

	public String getLogoTv() {
		return logoTv;
	}

	public String getLogoPath() {
		return logoTv;
	}

	public String getLogoMobile() {
		return logoMobile;
	}

	public String getCategory() {
		return category;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getChannelNumber() {
		return channelId;
	}

	public String getChannelNo() {
		return channelId;
	}

	public String getNumber() {
		return channelId;
	}

	public String getCdn() {
		return cdn;
	}

	public String getCdnCode() {
		return cdn;
	}

	public String getContentId() {
		return cdn;
	}

	public String getAssetId() {
		return cdn;
	}

	public int getIsHd() {
		return isHd;
	}

	public int getBadgeType() {
		return isHd;
	}

	public String getContentType() {
		return contentType;
	}

	public String getType() {
		return contentType;
	}

	public String getEpisodeType() {
		return contentType;
	}

	/**
	 * 0 for "channel", 1 for "vod-channel", 2 for "playout-channel", -1 for anything else.
	 */
	public int getChannelKind() {
		if ("channel".equalsIgnoreCase(contentType)) {
			return 0;
		} else if ("vod-channel".equalsIgnoreCase(contentType)) {
			return 1;
		} else if ("playout-channel".equalsIgnoreCase(contentType)) {
			return 2;
		}
		return -1;
	}

	public int getSourceType() {
		return getChannelKind();
	}

	public String getLiad() {
		return liad;
	}

	public String getLiadId() {
		return liad;
	}

	public String getAdParam() {
		return liad;
	}

	public String getTrial() {
		return trial;
	}

	public String getLabel() {
		return trial;
	}

	public String getPackageInfoId() {
		return packageInfoId;
	}

	public String getPackageId() {
		return packageInfoId;
	}

	public String getPackageKey() {
		return packageInfoId;
	}

	public String getChargeMode() {
		return chargeMode;
	}

	public String getChargeType() {
		return chargeMode;
	}

	public int getIsSel() {
		return isSel;
	}

	public int getCurrentOnly() {
		return isSel;
	}

	public void setCurrentEpg(EpgEntry currentEpg) {
		this.currentEpg = currentEpg;
	}

	/**
	 * The channel number, shown before the name in a title.
	 */
	public String getTitlePrefix() {
		return channelId;
	}

	public String getTitleSuffix() {
		return name;
	}

	public String getVideoImage() {
		return logoTv;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getLogoTR() {
		return trLogo;
	}

	public void setTrLogo(String trLogo) {
		this.trLogo = trLogo;
	}

	public String getLogoTL() {
		return tlLogo;
	}

	public void setTlLogo(String tlLogo) {
		this.tlLogo = tlLogo;
	}

	public String getLogoBR() {
		return brLogo;
	}

	public void setBrLogo(String brLogo) {
		this.brLogo = brLogo;
	}

	public String getLogoBL() {
		return blLogo;
	}

	public void setBlLogo(String blLogo) {
		this.blLogo = blLogo;
	}
}
