/*
 * Extracts the first line or a named header value from SSDP text or from a datagram's data,
 * decoding the bytes with the platform's default charset.
 */
package ssdp;

import java.net.DatagramPacket;
import java.util.Scanner;

public abstract class SsdpParser {
 
   public static String getHeaderValue(String in, String headerName) {
	   Scanner scan = new Scanner(in);
	   scan.nextLine(); //ignore first line

	   while(scan.hasNextLine()) {
		   String curr = scan.nextLine();

		   // Only the first colon splits, so for ST: urn:a:b the key is ST and the value is
		   // urn:a:b; lines without a colon are skipped, and if no key matches the result is null.
		   int colonIndex = curr.indexOf(':');
		   if (colonIndex < 0) {
			   continue;
		   }
		   String key = curr.substring(0, colonIndex).trim();

		   if (headerName.equalsIgnoreCase(key)) {
			   return curr.substring(colonIndex + 1).trim();
		   }
	   }
	   return null;
   }

   public static String getPacketHeader(DatagramPacket pkt, String headerName) {
	   String packetContents = new String(pkt.getData());

	   return getHeaderValue(packetContents, headerName);
	}
   
   public static String getFirstLine(String in){
	   return new Scanner(in).nextLine(); 
   }

   public static String getPacketFirstLine(DatagramPacket pkt){
	   return getFirstLine(new String(pkt.getData()));
   }
}
