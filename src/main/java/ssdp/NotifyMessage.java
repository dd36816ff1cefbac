/*
 * Holds the values of an SSDP NOTIFY announcement and renders them as text in toString, with the
 * location built from address and port and the USN from the uuid.
 */
package ssdp;

public class NotifyMessage {
	private String template = "NOTIFY * HTTP/1.1\n" +
		"ST: urn:dial-multiscreen-org:service:dial:1\n" +
		"HOST: 239.255.255.250:1901\n"+
		"EXT:\n"+
		"CACHE-CONTROL: max-age=1800\n"+
		"LOCATION: 127.0.0.1:12345\n"+
		"CONFIGID.UPNP.ORG: 9527\n"+
		"BOOTID.UPNP.ORG: 9527\n"+
		"USN: uuid:fasef4wt34yh46uj64jthjr64jtgdfgj\n\n";
	int retryCount = 3;
	String searchTarget;
	private String uuid;
	private String port;
	private String address;
	public NotifyMessage(String st, String addr, String port, String uuid) {
		this.address = addr;
		this.port = port;
		this.uuid = uuid;
		this.searchTarget = st;
		template = "NOTIFY * HTTP/1.1\n" +
		"ST: urn:dial-multiscreen-org:service:dial:1\n" +
		"HOST: 239.255.255.250:1901\n"+
		"EXT:\n"+
		"CACHE-CONTROL: max-age=1800\n"+
		"LOCATION: "+addr+":"+port+"\n"+
		"CONFIGID.UPNP.ORG: 9527\n"+
		"BOOTID.UPNP.ORG: 9527\n"+
		"USN: uuid:"+uuid+"\n\n";
	}

	@Override
	public String toString() {
        // searchTarget is written as a whole line, so callers pass the header name too, as in
        // ST:urn:...; every line ends in CRLF and a blank line closes the message.
        return "NOTIFY * HTTP/1.1\r\n" + this.searchTarget+"\r\n" +
		"Host:239.255.255.250:1901\r\n"+
		"EXT:\r\n"+
		"CACHE-CONTROL: max-age=1800\r\n"+
		"LOCATION: "+this.address+":"+this.port+"\r\n"+
		"CONFIGID.UPNP.ORG: 9527\r\n"+
		"BOOTID.UPNP.ORG: 9527\r\n"+
		"USN: uuid:"+uuid+"\r\n\r\n";
	}

	
}
