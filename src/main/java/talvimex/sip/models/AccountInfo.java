/*
 * Plain value holder for one account row: a main URL and five parameter strings, all set together
 * through the full constructor in the order the account table's columns are read. The no-argument
 * constructor leaves every field null, and no field changes after construction.
 */
package talvimex.sip.models;

public class AccountInfo {
	private String mainUrl, zifeiParam, helpParam, newsParam, aboutParam, updateParam;

	public AccountInfo() {
	}

	public AccountInfo(String mainUrl, String zifeiParam, String helpParam, String newsParam, String aboutParam, String updateParam) {
		this.mainUrl = mainUrl;
		this.zifeiParam = zifeiParam;
		this.helpParam = helpParam;
		this.newsParam = newsParam;
		this.aboutParam = aboutParam;
		this.updateParam = updateParam;
	}

	public String getMainUrl() {
		return mainUrl;
	}

	public String getZifeiParam() {
		return zifeiParam;
	}

	public String getHelpParam() {
		return helpParam;
	}

	public String getNewsParam() {
		return newsParam;
	}

	public String getAboutParam() {
		return aboutParam;
	}

	public String getUpdateParam() {
		return updateParam;
	}
}
