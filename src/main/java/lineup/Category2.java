package lineup;

/**
 * One row of the station_category table: a channel category of the lineup.
 */
public class Category2 {

	private final String categoryId;
	private final String categoryEn;
	private final String categoryZhtw;
	private final int isStaging;
	private final int isProduction;

	public Category2(String categoryId, String categoryEn, String categoryZhtw, int isStaging, int isProduction) {
		this.categoryId = categoryId;
		this.categoryEn = categoryEn;
		this.categoryZhtw = categoryZhtw;
		this.isStaging = isStaging;
		this.isProduction = isProduction;
	}

	public String getId() {
		return categoryId;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getName() {
		return getTitle();
	}

	/**
	 * The Chinese name; the English one when that is blank.
	 */
	public String getTitle() {
		if (categoryZhtw == null || categoryZhtw.equals("")) {
			return categoryEn;
		}
		return categoryZhtw;
	}
}
