package ssdp;

import android.content.Context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

import network.NetworkUtils;

public class SsdpServer extends Thread {
	private volatile MulticastSocket socket;
	private volatile boolean running = false;
	private volatile InetAddress group;
	private Context context;
	public SsdpServer(Context context){
		this.context = context;
	}

	public void sendNotify() throws IOException{
		try {
			// The pause gives run time to open the socket and join the group; until then both are
			// null and nothing is sent.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Reading the volatile fields once into locals keeps the null check and the send on the
		// same objects even if run clears the fields meanwhile.
		MulticastSocket s = socket;
		InetAddress g = group;
		if(s!=null && g!=null){
			NotifyMessage notifyMsg = new NotifyMessage("ST:urn:schemas-upnp-org:service:ContentService:1",NetworkUtils.getLocalAddress(context), "12345","asdfasdf");
			String notifyStr = notifyMsg.toString();
			DatagramPacket notifyPacket = new DatagramPacket(notifyStr.getBytes(), notifyStr.length(), g, 1901);
			s.send(notifyPacket);
		}
	}
	
	public synchronized void stopRunning(){
		running = false;
	}
	@Override
	public void run() {
		try {
			//setup and join group
			socket = new MulticastSocket(1902);
			group = InetAddress.getByName("239.255.255.250");
			socket.joinGroup(group);
			socket.setBroadcast(true);
			
			// A stopRunning call is seen only after the blocking receive returns, so the loop ends
			// after the next packet arrives or on a socket error.
			while(running){
				byte[] data = new byte[1024]; 
				DatagramPacket packet = new DatagramPacket(data, data.length); 
				socket.receive(packet);
				//check method & search target, then send response if needed
				String firstLn = SsdpParser.getPacketFirstLine(packet);

				if(firstLn.equalsIgnoreCase("M-SEARCH * HTTP/1.1")){
					String st = SsdpParser.getPacketHeader(packet, "ST");

					if(st != null && st.contains("urn:schemas-upnp-org:service:ContentService:1")){
						SearchResponse searchResMsg = new SearchResponse("ST:urn:schemas-upnp-org:service:ContentService:1", NetworkUtils.getLocalAddress(context), "12345","asdfasdf");
						String searchResStr = searchResMsg.toString();
						DatagramPacket searchResponsePacket = new DatagramPacket(searchResStr.getBytes(), searchResStr.length(), group, 1901);
						socket.send(searchResponsePacket);
					}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try{
			if(socket!=null) socket.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		socket = null;
		group = null;
		context = null;
	}
	
	@Override
	public synchronized void start() {
		// running is set before the thread starts, so the loop condition already holds when run
		// begins.
		running = true;
		super.start();
	}

}
