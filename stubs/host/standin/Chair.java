/*
 * Runs a Robolectric test double for the chair on its own daemon thread: serve() polls every 10 ms
 * for a new app socket, passes the bytes the app wrote through received() and frame(), moves the
 * chair's clock on once a second with tick(), and writes at most one queued reply or status frame
 * per pass. The test thread and the serving thread share the object's lock, which guards the reply
 * queue, the heard list and the state that the status frame reports.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.prirefen.fitnesschair.utils.Utils;
import com.velrotro.dz.bt.manager.ConnectionManager;
import com.velrotro.dz.bt.vo.BlueBox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Stands in for the massage chair, a classic Bluetooth (SPP) device, under Robolectric: a bonded
 * device on the default BluetoothAdapter that plays the chair on the two ends of every socket the
 * app opens to it ({@code shadowOf(socket).getInputStreamFeeder()} / {@code getOutputStreamSink()}).
 * On a new link it sends an 0x85 frame with its slot ids, then a 17-byte status frame every 0.5 s,
 * each frame written only once the app has read the one before (one frame per read). Key frames
 * ({@code F0 83 KK CK F1}) change its state; {@code F0 A5 ..} frames enter edit mode (answered by an
 * A5 frame with the ids), install a program into slot n (XMODEM-CRC: 'C', then ACK or NAK per block;
 * after EOT, which gets no answer, the slot holds the program id from the first two bytes of the
 * data, and an 0x85 frame follows) or clear slot n (then an 0x85 frame). One thread serves the
 * current link; it finds the app's socket on the link that the app's ConnectionManager made last.
 */
public class Chair {
	public static final String NAME = "CHAIR-01";
	public static final String ADDRESS = "20:16:05:18:00:01";

	private final BluetoothDevice device;
	private final int[] slots = new int[4];
	private final List<String> heard = new ArrayList<String>();
	private final LinkedList<byte[]> replies = new LinkedList<byte[]>();
	private volatile boolean stopped, silent;
	private BluetoothSocket socket;
	private int noiseOnBlock;

	// state shown in the status frame
	private boolean on, heat, anion, zeroG;
	private int chairState, program, massageType, preset, left, bodyCheck, resetting;
	private boolean offAfterReset;
	// manual settings (width 1..3, speed 1..6, foot roller 1..3, airbag strength 1..5, airbag parts as
	// bits of byte 12) and the seconds a program has run (the back roller walks with them)
	private int width, speed, roller, air, airbag, run;
	/** Massage type reported for each manual-mode key 0x20..0x25 (index key - 0x1F). */
	private static final int[] TYPES = { 0, 1, 2, 5, 4, 3, 6 };
	// install in progress: slot (0 = none), data received, next block number
	private int installSlot, nextBlock;
	private ByteArrayOutputStream installData;

	/**
	 * Switches the phone's Bluetooth on, registers the chair as a bonded device of the default
	 * adapter and plays the chair on each socket that the app connects to it, until {@link #stop()}.
	 */
	public static Chair attach(int... slotIds) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName(NAME);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(device).setCreatedBond(true); // so that removeBond() unpairs it
		Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(adapter.getBondedDevices());
		bonded.add(device);
		shadowOf(adapter).setBondedDevices(bonded);
		final Chair chair = new Chair(device, slotIds);
		Thread t = new Thread("chair") {
			public void run() {
				chair.serve();
			}
		};
		t.setDaemon(true);
		t.start();
		return chair;
	}

	private Chair(BluetoothDevice device, int[] slotIds) {
		this.device = device;
		System.arraycopy(slotIds, 0, slots, 0, Math.min(4, slotIds.length));
		socket = appSocket(); // a link left from before is not this chair's
	}

	public BluetoothDevice device() {
		return device;
	}

	/** The frames received so far, as hex text ("F0 83 01 7B F1"); an XMODEM block as "01 kk ..". */
	public synchronized List<String> heard() {
		return new ArrayList<String>(heard);
	}

	/** The chair goes quiet on the current link (as when it is switched off); a new link plays again. */
	public void fallSilent() {
		silent = true;
	}

	/** Line noise spoils XMODEM block n once, as received: the chair answers it with NAK. */
	public synchronized void noiseOnBlock(int n) {
		noiseOnBlock = n;
	}

	public void stop() {
		stopped = true;
	}

	private static BluetoothSocket appSocket() {
		BlueBox box = ConnectionManager.getIntanse().getLastConnectionDevice();
		return box == null ? null : box.getSocket();
	}

	private void serve() {
		InputStream fromApp = null, appIn = null;
		OutputStream toApp = null;
		long nextStatus = 0, nextTick = 0;
		while (!stopped) {
			try {
				Thread.sleep(10);
				BluetoothSocket s = appSocket();
				if (s != null && s != socket && ADDRESS.equals(s.getRemoteDevice().getAddress())) {
					socket = s; // a new link: the old one is over
					fromApp = shadowOf(s).getOutputStreamSink();
					toApp = shadowOf(s).getInputStreamFeeder();
					appIn = s.getInputStream();
					silent = false;
					synchronized (this) {
						replies.clear();
						pending.reset();
						installSlot = 0;
						replies.add(idFrame(0x85));
					}
				}
				if (toApp == null || !socket.isConnected()) {
					continue;
				}
				int n = fromApp.available();
				if (n > 0) {
					byte[] b = new byte[n];
					received(Arrays.copyOf(b, fromApp.read(b)));
				}
				long now = System.currentTimeMillis();
				if (now >= nextTick) {
					nextTick = now + 1000;
					tick();
				}
				if (silent || appIn.available() > 0) {
					continue; // the app has not read the last frame yet
				}
				byte[] frame;
				synchronized (this) {
					frame = replies.poll();
				}
				if (frame == null && now >= nextStatus) {
					frame = status();
					nextStatus = now + 500;
				}
				if (frame != null) {
					toApp.write(frame);
					toApp.flush();
				}
			} catch (IOException e) {
				toApp = null; // the app closed its ends
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

	/** Splits what the app wrote into frames; a frame may come in pieces or with others. */
	private synchronized void received(byte[] bytes) {
		pending.write(bytes, 0, bytes.length);
		byte[] p = pending.toByteArray();
		int at = 0;
		while (at < p.length) {
			int len;
			if (installSlot != 0 && p[at] == 0x01) {
				len = 133;
			} else if (installSlot != 0 && p[at] == 0x04) {
				len = 1;
			} else if ((p[at] & 0xff) == 0xF0 && at + 1 < p.length) {
				len = (p[at + 1] & 0xff) == 0xA5 ? 8 : 5;
			} else if ((p[at] & 0xff) == 0xF0) {
				break;
			} else {
				at++; // not a frame start: dropped
				continue;
			}
			if (at + len > p.length) {
				break;
			}
			frame(Arrays.copyOfRange(p, at, at + len));
			at += len;
		}
		pending.reset();
		pending.write(p, at, p.length - at);
	}

	private void frame(byte[] f) {
		StringBuilder hex = new StringBuilder(String.format("%02X", f[0] & 0xff));
		for (int i = 1; i < (f.length > 10 ? 2 : f.length); i++) {
			hex.append(String.format(" %02X", f[i] & 0xff));
		}
		heard.add(f.length > 10 ? hex + " .." : hex.toString());
		if (f.length == 133) {
			block(f);
		} else if (f.length == 1) {
			byte[] bin = installData.toByteArray();
			slots[installSlot - 1] = bin.length < 2 ? 0 : (bin[0] & 0xff) << 8 | bin[1] & 0xff;
			installSlot = 0;
			replies.add(idFrame(0x85)); // EOT gets no ACK
		} else if (f.length == 8 && f[2] == 0x10 && f[3] == 0) {
			replies.add(idFrame(0xA5)); // edit mode
		} else if (f.length == 8 && f[2] == 0x10 && f[3] == 1 && f[4] >= 1 && f[4] <= 4) {
			installSlot = f[4];
			nextBlock = 1;
			installData = new ByteArrayOutputStream();
			replies.add(new byte[] { 0x43 });
		} else if (f.length == 8 && f[2] == 0x10 && f[3] == 2 && f[4] >= 1 && f[4] <= 4) {
			slots[f[4] - 1] = 0;
			replies.add(idFrame(0x85));
		} else if (f.length == 5) {
			key(f[2] & 0xff);
			replies.add(status());
		}
	}

	private void block(byte[] f) {
		byte[] data = Arrays.copyOfRange(f, 3, 131);
		if (noiseOnBlock == (f[1] & 0xff)) {
			noiseOnBlock = 0;
			data[0] ^= 0x55;
		}
		boolean good = (f[1] & 0xff) == (nextBlock & 0xff) && (f[2] & 0xff) == 255 - (f[1] & 0xff)
				&& Utils.CRC_CCITT(1, data) == (((f[131] & 0xff) << 8) | (f[132] & 0xff));
		if (good) {
			installData.write(data, 0, 128);
			nextBlock++;
		}
		replies.add(new byte[] { (byte) (good ? 0x06 : 0x15) });
	}

	private void key(int k) {
		if (chairState == 1 && k != 0x01) {
			return; // resetting: only the power key counts
		}
		if (k == 0x01) {
			if (!on) {
				on = true;
			} else if (chairState == 3) {
				startReset(true);
			} else {
				off();
			}
		} else if ((k >= 0x10 && k <= 0x15) || (k >= 0x71 && k <= 0x74)) {
			program(k <= 0x15 ? k - 0x0F : k - 0x71 + 8, 0, chairState == 3 ? 0 : 3); // body check from rest only
		} else if (k >= 0x20 && k <= 0x25) {
			program(7, k - 0x1F, 0);
		} else if (k == 0x27) {
			heat = !heat;
		} else if (k == 0x38) {
			anion = !anion;
		} else if (k >= 0x50 && k <= 0x52) {
			preset = k - 0x4F;
			left = preset * 600;
		} else if (k == 0x70) {
			zeroG = !zeroG;
		} else if (k >= 0x2B && k <= 0x2D) {
			width = k - 0x2A;
		} else if (k >= 0x2E && k <= 0x33) {
			speed = k - 0x2D;
		} else if (k >= 0x34 && k <= 0x37) {
			roller = (k - 0x33) % 4; // 0x37 stops it
		} else if (k >= 0x40 && k <= 0x44) {
			airbag = new int[] { 0x04, 0x10, 0x08, 0x20, 0x40 }[k - 0x40]; // legs, arms, waist, buttocks, all
		} else if (k >= 0x45 && k <= 0x4A) {
			air = (k - 0x44) % 6; // 0x4A stops it
		}
	}

	private void program(int program, int massageType, int bodyCheckSeconds) {
		on = true;
		this.program = program;
		this.massageType = massageType;
		bodyCheck = bodyCheckSeconds;
		chairState = 3;
		if (program != 7) {
			roller = 2; // an auto program runs the foot roller
		}
		if (preset == 0) {
			preset = 2;
			left = preset * 600;
		}
	}

	private void startReset(boolean thenOff) {
		chairState = 1;
		resetting = 2;
		roller = airbag = 0;
		offAfterReset = thenOff;
	}

	private void off() {
		on = heat = anion = zeroG = false;
		width = speed = roller = air = airbag = 0;
		chairState = program = massageType = preset = left = bodyCheck = 0;
	}

	/** One second of the chair's time. */
	private synchronized void tick() {
		if (chairState == 3 && bodyCheck == 0) {
			run++;
		}
		if (chairState == 3 && bodyCheck > 0) {
			bodyCheck--;
		} else if (chairState == 3 && --left <= 0) {
			startReset(false);
		} else if (chairState == 1 && --resetting <= 0) {
			if (offAfterReset) {
				off();
			} else {
				chairState = program = massageType = preset = left = 0;
			}
		}
	}

	private synchronized byte[] status() {
		byte[] s = new byte[17];
		s[1] = (byte) ((on ? 0x40 : 0) | TYPES[massageType] << 3);
		s[2] = (byte) ((heat ? 0 : 0x40) | (roller > 0 ? 0x20 : 0) | speed << 2 | width);
		s[3] = (byte) ((anion ? 0x40 : 0) | air);
		s[4] = (byte) (left >> 7 & 0x1F);
		s[5] = (byte) (left & 0x7F);
		s[6] = (byte) (roller << 5);
		s[7] = (byte) chairState;
		s[8] = (byte) (chairState == 3 && bodyCheck == 0 ? 1 + run % 12 : 0);
		s[9] = (byte) (bodyCheck > 0 ? 0x40 : 0);
		s[10] = (byte) (zeroG ? 0x50 : 0);
		s[12] = (byte) (preset | airbag);
		s[13] = (byte) (program << 2);
		return framed(s);
	}

	private synchronized byte[] idFrame(int tag) {
		byte[] f = new byte[12];
		f[1] = (byte) tag;
		for (int i = 0; i < 4; i++) {
			f[2 + 2 * i] = (byte) (slots[i] >> 8);
			f[3 + 2 * i] = (byte) slots[i];
		}
		return framed(f);
	}

	/** Head F0, checksum (the app's rule) before the tail F1. */
	private static byte[] framed(byte[] f) {
		int sum = 0;
		for (int i = 1; i < f.length - 2; i++) {
			sum += f[i];
		}
		f[0] = (byte) 0xF0;
		f[f.length - 2] = (byte) (~sum & 0x7F);
		f[f.length - 1] = (byte) 0xF1;
		return f;
	}
}
