// Stand-in for the SIP library's service interface: only the call this app makes.
package talvimex.sip.api;

interface ISipService {
	void makeCall(String number, int accountId);
}
