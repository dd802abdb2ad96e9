/*
 * Shared string constants for broadcast action names and intent extra keys, so the screens and
 * services that send and receive update, register, balance and call events use the same strings.
 */
package talvimex.sip.utils;

public class ConstValues {
	public static final String ACTION_UPDATE = "jc.sanqitongsip.ACTION_UPDATE";
	public static final String DATA_UPDATEINFO = "data.updateinfo";
	public static final String DATA_UPDATE_SHOW_RESULT_DIALOG = "data.update.show_result_dialog";
	public static final String ACTION_REGISTER = "jc.sanqitongsip.ACTION_REGISTER";
	public static final String ACTION_REGISTER_DATA = "data.register";
	/**
	 * Extra key for the number given to ActivityChooser; the tests read it from the intent started
	 * after an outgoing call is intercepted.
	 */
	public static final String ACTION_JCSIP_CALL_DATA = "data.jcsip.call";
	public static final String DATA_CONTACT_NUMBER = "data.contact.number";
	public static final String ACTION_BALANCE = "jc.sanqitongsip.ACTION_BALANCE";
	public static final String DATA_BALANCE = "data.balance";
	/**
	 * Extra key for the recharge card type. The tests pass SXZ, UNICOM or TELECOM here, and leave
	 * it unset for point-card and Alipay recharge.
	 */
	public static final String DATA_MONEY_TYPE = "data.money.type";
}
