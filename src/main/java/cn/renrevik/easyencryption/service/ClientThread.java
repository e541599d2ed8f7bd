package cn.renrevik.easyencryption.service;

import android.util.Log;

import cn.renrevik.easyencryption.application.BaseApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs on its own thread to open a TCP socket to a fixed host and port. It then starts a reader
 * thread and sends the current user's telephone as a one-key JSON object. The socket field is
 * shared, so run must assign it before receiveMsg or sendMsg use it.
 */
public class ClientThread extends Thread{
	private static final String TAG = "ClientThread";
	
	private Socket socket = null;
	private InputStream iStream = null;
	private OutputStream outputStream = null;
	private static final String ip =  "192.168.3.14";
	private static final int Port = 8088;
	
	@Override
	public void run() {
		super.run();
		Log.d(TAG, "ClientThread run");
		try {
			// A failed connect is only logged. socket stays null, the else branch runs, and the
			// thread ends with no retry.
			socket = new Socket(ip, Port);
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "IOException " + e.toString());
		}
		if (socket != null) {
			Log.d(TAG, "socket != null");
			// The reader starts before the telephone is sent, so data the server returns in reply
			// is already being consumed.
			new Thread(new receiveMsg()).start();
			// Requires BaseApplication.curUser to be set before this thread starts.
			sendMsg("telephone", BaseApplication.curUser.getAccountTelephone().toString());
		}else {
			Log.d(TAG, "socket == null");
		}
	}
	
	/**
	 * Reads the shared socket's input until end of stream. It adds up the byte counts and logs,
	 * but parses nothing.
	 */
	public class receiveMsg extends Thread{

		@Override
		public void run() {
			super.run();
			Log.d(TAG, "receiveMsg run");
			byte[] buffer;
			int len =0;
			int total = 0;
			iStream = null;
			try {
				iStream = socket.getInputStream();
				
				if (iStream != null) {
					Log.d(TAG, "iStream != null");
					// One 1,024,000-byte buffer is reused. Each read overwrites it from index 0,
					// so after the loop only the running total is kept.
					buffer = new byte[1024*1000];
					while ((len = iStream.read(buffer, 0, buffer.length))!=-1) {
						total += len;
						Log.d(TAG, "buffer = " + buffer.toString());
					}
					Log.d(TAG, "len = " + total);
				}else {
					Log.d(TAG, "iStream == null");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Writes the JSON text as bytes in the platform default charset, then flushes and closes the
	 * stream. On an IOException the socket is closed as well.
	 */
	public void sendMsg(String key, String value){
		Log.d(TAG, "sendMsg()----------");
		outputStream = null;
		try {
			JSONObject dataJsonObject = new JSONObject();
			outputStream = socket.getOutputStream();
			dataJsonObject.put(key, value);
			if (outputStream != null) {
				outputStream.write(dataJsonObject.toString().getBytes());
				outputStream.flush();
				outputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			try {
				socket.close();
			} catch (IOException closeException) {
				closeException.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
	}
	

}
