/*
 * Stand-in of the Wi-Fi unlock module on the air conditioner's board, NOT the real device: a TCP server
 * on 127.0.0.1 (port 2880 by default) answering the 14-byte query and unlock frames of shared/API.md, as
 * UnlockThread sends them, with the hardware code and password it holds. It keeps the unlock it is given.
 */
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

public class UnlockModule {

	/** Hardware code of a board not yet changed: the app then sends its fixed frame (password FF FF). */
	public static final byte[] UNCHANGED = {0x00, 0x00, (byte) 0xFF};
	/** getUnlockDays() of a permanent unlock (day bytes FF FF). */
	public static final int PERMANENT = 0xFFFF;

	private final ServerSocket serverSocket;
	private final byte[] hardware;
	private final byte[] password;
	private volatile int unlockDays;

	/** hardware: 3 bytes, password: 2 bytes. Binds 127.0.0.1:port (0 takes a free port). */
	public UnlockModule(int port, byte[] hardware, byte[] password) throws IOException {
		this.hardware = hardware.clone();
		this.password = password.clone();
		serverSocket = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
	}

	/** A changed board with hardware code 12 34 56 and password 62 04. */
	public UnlockModule(int port) throws IOException {
		this(port, new byte[]{0x12, 0x34, 0x56}, new byte[]{0x62, 0x04});
	}

	public static UnlockModule start(int port, byte[] hardware, byte[] password) throws IOException {
		return new UnlockModule(port, hardware, password).start();
	}

	public static UnlockModule start(int port) throws IOException {
		return new UnlockModule(port).start();
	}

	public UnlockModule start() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						final Socket client = serverSocket.accept();
						Thread c = new Thread(new Runnable() {
							@Override
							public void run() {
								serve(client);
							}
						}, "unlock-module-client");
						c.setDaemon(true);
						c.start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		}, "unlock-module");
		t.setDaemon(true);
		t.start();
		return this;
	}

	public void stop() {
		try {
			serverSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** 0 while locked, PERMANENT after a permanent unlock, else the trial days of the last unlock. */
	public int getUnlockDays() {
		return unlockDays;
	}

	private void serve(Socket client) {
		try {
			DataInputStream in = new DataInputStream(client.getInputStream());
			OutputStream out = client.getOutputStream();
			byte[] frame = new byte[14];
			while (true) {
				in.readFully(frame);
				out.write(answer(frame));
				out.flush();
			}
		} catch (IOException e) {
			// the app closed the connection
		} finally {
			try {
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** The reply frame: 77 BB 0E, the command, bytes 4..11, checksum; byte 11 EE marks a refused frame. */
	synchronized byte[] answer(byte[] f) {
		byte[] r = {0x77, (byte) 0xBB, 0x0E, f[3], 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		byte[] sum = checksum(f);
		boolean valid = (f[0] & 0xFF) == 0x66 && (f[1] & 0xFF) == 0xAA && f[2] == 0x0E && f[12] == sum[12] && f[13] == sum[13];
		boolean unchanged = Arrays.equals(hardware, UNCHANGED);
		byte[] expectedPass = unchanged ? new byte[]{(byte) 0xFF, (byte) 0xFF} : password;
		if (valid && f[3] == 0x5A) {
			System.arraycopy(hardware, 0, r, 4, 3);
			r[7] = (byte) unlockDays;
			r[8] = (byte) (unlockDays >> 8);
			System.arraycopy(password, 0, r, 9, 2);
		} else if (valid && f[3] == 0x13 && Arrays.equals(Arrays.copyOfRange(f, 4, 7), hardware)
				&& Arrays.equals(Arrays.copyOfRange(f, 9, 11), expectedPass) && f[11] == 0
				&& (!unchanged || (f[7] & f[8]) == (byte) 0xFF)) {
			System.arraycopy(f, 4, r, 4, 8);
			// day bytes low then high, like the checksum: UnlockThread puts the low byte of the days at 7
			unlockDays = (f[7] & 0xFF) | (f[8] & 0xFF) << 8;
			System.out.println("unlock module: unlocked, days " + (unlockDays == PERMANENT ? "FF FF (permanent)" : unlockDays));
		} else {
			System.arraycopy(f, 4, r, 4, 7);
			r[11] = (byte) 0xEE;
			System.out.println("unlock module: refused frame " + hex(f));
		}
		return checksum(r);
	}

	/** A copy of the frame with bytes 12 and 13 set to the sum of bytes 0..11, low byte then high byte. */
	static byte[] checksum(byte[] frame) {
		byte[] f = frame.clone();
		int sum = 0;
		for (int i = 0; i < 12; i++) {
			sum += f[i] & 0xFF;
		}
		f[12] = (byte) sum;
		f[13] = (byte) (sum >> 8);
		return f;
	}

	private static String hex(byte[] f) {
		StringBuilder s = new StringBuilder();
		for (byte b : f) {
			s.append(String.format("%02X ", b));
		}
		return s.toString().trim();
	}
}
