/*
 * Stand-in for the app's native library. In the shipped app these methods are native code that
 * keeps the server list in the config file MainActivity.InitFunc hands to init, logs in to
 * DVR/NVR devices over the network and decodes live and recorded video onto YuvSurfaceView
 * surfaces. Here the server list is a small tab-separated text file, the devices come from a
 * plain-text table (system property gsdmonitor.devices, default stubs/devices.txt, format in its
 * header), and video is only state: which screens play, the playback position (advancing with
 * SystemClock.elapsedRealtime), and small solid-colour JPEG snapshots.
 */
package com.norbenor.gsdmonitor;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.Surface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class JniFun {
	static final int MAX_SERVER = 50;	// data.MAX_SERVER
	static final int MAX_SCREEN = 16;	// data.MAX_SCREEN
	static final int PLAY_PAUSE = 1;	// data.PLAY_PAUSE
	static final int PLAY_RUNNING = 2;	// data.PLAY_RUNNING
	static final int DAY_SECONDS = 24 * 3600;

	private static class Server {
		boolean serial;		// true: saved as serial number, false: DDNS / address
		String ip = "", user = "", pwd = "", name = "";
		int port = 0, sType = -1;
	}

	private static class Cam {
		int index;
		String name;
		boolean ptz, ptz3d;
	}

	private static class Dvr {
		String name;
		boolean ctrl;
		List<Cam> cams = new ArrayList<Cam>();
		int days;			// bit i set: day i+1 of every month has recordings
		List<int[]> periods = new ArrayList<int[]>();	// start h,m,s, end h,m,s, type (1 alarm)
	}

	private static class Device {
		String addr, user, pwd;
		int port;
		boolean stream, playback, push;
		List<Dvr> dvrs = new ArrayList<Dvr>();
	}

	// Server list, slots 0..49, mirrored in the config file. NO_SERVER answers for a free slot.
	private static final Server NO_SERVER = new Server();
	private static Server[] m_Servers = new Server[MAX_SERVER];
	private static String m_ConfPath = null;

	// Session: the logged-in slot and its device from the table.
	static int m_LoginSlot = -1;
	private static Device m_Device = null;
	static boolean m_PushRight = false;	// push right of the server last logged in

	// Live view
	static Surface[] m_Surfaces = new Surface[MAX_SCREEN];
	static int[] m_SurfaceW = new int[MAX_SCREEN];
	static int[] m_SurfaceH = new int[MAX_SCREEN];
	static boolean[] m_Playing = new boolean[MAX_SCREEN];
	static int[] m_CurScreens = new int[0];
	static boolean m_View = false;
	static boolean m_PBView = false;
	static int m_ZoomScreen = 0;
	static int m_StreamMode = 0;
	static int m_StreamScreen = -1;
	static int m_AudioDvr = -1;
	static int m_AudioCam = -1;
	static int m_TalkCam = -1;
	static boolean m_Ptz3D = false;
	static String m_PtzOp = "";		// last PTZ operation and its arguments, "" when none
	static int m_DisplayMode = 1;

	// Playback
	static boolean m_FilePlaying = false;
	static boolean m_Paused = false;
	static boolean m_PBAudio = false;
	static int m_PlayDvr = -1;
	static int m_PlayCam = -1;
	static int m_PlayPos = 0;		// seconds since midnight at m_PlayStamp
	static long m_PlayStamp = 0;	// SystemClock.elapsedRealtime() of the last position change

	/* ---------------- server list ---------------- */

	/** Reads the list; a missing or empty file is an empty list, a damaged line is left out. */
	public static synchronized void init(String path) {
		m_ConfPath = path;
		Arrays.fill(m_Servers, null);
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.split("\t", -1);
				if (line.startsWith("#") || f.length != 8)
					continue;
				try {
					int slot = Integer.parseInt(f[0]);
					Server s = new Server();
					s.serial = f[1].equals("SN");
					s.sType = Integer.parseInt(f[2]);
					s.port = Integer.parseInt(f[3]);
					s.ip = unescape(f[4]);
					s.user = unescape(f[5]);
					s.pwd = unescape(f[6]);
					s.name = unescape(f[7]);
					if (slot >= 0 && slot < MAX_SERVER)
						m_Servers[slot] = s;
				} catch (NumberFormatException e) {
				}
			}
		} catch (IOException e) {
		}
	}

	public static synchronized int getServNum(int[] servList) {
		int n = 0;
		for (int i = 0; i < MAX_SERVER; i++) {
			if (m_Servers[i] != null && n < servList.length)
				servList[n++] = i;
		}
		return n;
	}

	public static synchronized String getServName(int slot) { return server(slot).name; }
	public static synchronized String getServIP(int slot) { return server(slot).ip; }
	public static synchronized int getServPort(int slot) { return server(slot).port; }
	public static synchronized String getUserName(int slot) { return server(slot).user; }
	public static synchronized String getUserPwd(int slot) { return server(slot).pwd; }
	public static synchronized int getServType(int slot) { return server(slot).sType; }

	/** 1 for a server saved as serial number, 0 for DDNS (the encoding the edit form reads). */
	public static synchronized int getNettype(int slot) { return server(slot).serial ? 1 : 0; }

	/** First free slot, MAX_SERVER when the list is full. */
	public static synchronized int getBlankIndex() {
		for (int i = 0; i < MAX_SERVER; i++) {
			if (m_Servers[i] == null)
				return i;
		}
		return MAX_SERVER;
	}

	/** False when a server already has this name. */
	public static synchronized boolean checkSname(String name) { return find(name) == -1; }

	public static synchronized boolean checkSN(String sn) { return sn != null && sn.matches("[0-9]+"); }

	/**
	 * netType is the add form's encoding: 0 serial number, 1 DDNS. Adding takes the first free slot
	 * (a name already in use is refused); editing rewrites the server with this name. Returns the
	 * slot, or -1 when the list is full or no server has the name.
	 */
	public static synchronized int addServer(boolean add, int netType, String ip, String user, String pwd, int port, String name, int sType) {
		int slot = add ? (find(name) == -1 ? getBlankIndex() : -1) : find(name);
		if (slot < 0 || slot >= MAX_SERVER)
			return -1;
		Server s = new Server();
		s.serial = (netType == 0);
		s.ip = ip;
		s.user = user;
		s.pwd = pwd;
		s.port = port;
		s.name = name;
		s.sType = sType;
		m_Servers[slot] = s;
		save();
		return slot;
	}

	public static synchronized void delServer(int slot) {
		if (server(slot) != NO_SERVER) {
			m_Servers[slot] = null;
			save();
		}
	}

	private static Server server(int slot) {
		Server s = (slot >= 0 && slot < MAX_SERVER) ? m_Servers[slot] : null;
		return s == null ? NO_SERVER : s;
	}

	private static int find(String name) {
		for (int i = 0; i < MAX_SERVER; i++) {
			if (m_Servers[i] != null && m_Servers[i].name.equals(name))
				return i;
		}
		return -1;
	}

	/** One line per server: slot, SN|DDNS, server type, port, address, user, password, name. */
	private static void save() {
		if (m_ConfPath == null)
			return;
		StringBuilder sb = new StringBuilder("# slot\tSN|DDNS\tserver type\tport\taddress\tuser\tpassword\tname"
				+ " (tab-separated; backslash, tab, CR, LF written as \\\\ \\t \\r \\n)\n");
		for (int i = 0; i < MAX_SERVER; i++) {
			Server s = m_Servers[i];
			if (s != null)
				sb.append(i).append('\t').append(s.serial ? "SN" : "DDNS").append('\t').append(s.sType)
					.append('\t').append(s.port).append('\t').append(escape(s.ip)).append('\t').append(escape(s.user))
					.append('\t').append(escape(s.pwd)).append('\t').append(escape(s.name)).append('\n');
		}
		try (Writer out = new OutputStreamWriter(new FileOutputStream(m_ConfPath), StandardCharsets.UTF_8)) {
			out.write(sb.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String escape(String s) {
		return s.replace("\\", "\\\\").replace("\t", "\\t").replace("\r", "\\r").replace("\n", "\\n");
	}

	private static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				c = s.charAt(++i);
				c = (c == 't') ? '\t' : (c == 'r') ? '\r' : (c == 'n') ? '\n' : c;
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/* ---------------- login and device ---------------- */

	/** -1 no device at the slot's address and port, -2 wrong user or password, 0 DVR, 1 stream/NVR. */
	public static synchronized int login(int slot) {
		endSession();
		Server s = server(slot);
		Device dev = null;
		for (Device d : loadDevices()) {
			if (s != NO_SERVER && d.addr.equalsIgnoreCase(s.ip.trim()) && d.port == s.port) {
				dev = d;
				break;
			}
		}
		if (dev == null)
			return -1;
		if (!dev.user.equals(s.user) || !dev.pwd.equals(s.pwd))
			return -2;
		m_LoginSlot = slot;
		m_Device = dev;
		m_PushRight = dev.push;
		return dev.stream ? 1 : 0;
	}

	public static synchronized void quitServer(int slot) {
		if (slot == m_LoginSlot)
			endSession();
	}

	/** pushlogin then answers the push right of the next server logged in successfully. */
	public static synchronized void initpushlogin() { m_PushRight = false; }
	public static synchronized boolean pushlogin() { return m_PushRight; }

	public static synchronized boolean checkRightPB(int servId) {
		Device d = dev(servId);
		return d != null && d.playback;
	}

	public static synchronized int getDvrNum(int servId) {
		Device d = dev(servId);
		return d == null ? 0 : d.dvrs.size();
	}

	public static synchronized boolean getDvrCtrlInfo(int servId, int dvr) {
		Dvr d = dvr(servId, dvr);
		return d != null && d.ctrl;
	}

	public static synchronized String getDvrOsdText(int servId, int dvr) {
		Dvr d = dvr(servId, dvr);
		return d == null ? "" : d.name;
	}

	/** Fills camIndex with the DVR's camera numbers and returns their count. */
	public static synchronized int getCamNum(int servId, int dvr, int[] camIndex) {
		Dvr d = dvr(servId, dvr);
		int n = 0;
		for (int i = 0; d != null && i < d.cams.size() && n < camIndex.length; i++)
			camIndex[n++] = d.cams.get(i).index;
		return n;
	}

	/** Every camera records, so playback offers the same cameras as live view. */
	public static synchronized int getCamNumPB(int servId, int dvr, int[] camIndex) {
		return getCamNum(servId, dvr, camIndex);
	}

	public static synchronized String getCamOsdText(int servId, int dvr, int cam) {
		Cam c = cam(servId, dvr, cam);
		return c == null ? "" : c.name;
	}

	/** Bit i set when day i+1 of that month has recordings; the same days every month. */
	public static synchronized int getMarkDay(int servId, int dvr, int year, int month) {
		Dvr d = dvr(servId, dvr);
		if (d == null)
			return 0;
		int days = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
		return days >= 31 ? d.days : d.days & ((1 << days) - 1);
	}

	/** The call names no DVR, so any DVR of the device with a PTZ camera of that number answers. */
	public static synchronized boolean getPTZInfo(int servId, int cam) {
		Device d = dev(servId);
		m_Ptz3D = false;
		for (int i = 0; d != null && i < d.dvrs.size(); i++) {
			for (Cam c : d.dvrs.get(i).cams) {
				if (c.index == cam && c.ptz) {
					m_Ptz3D = c.ptz3d;
					return true;
				}
			}
		}
		return false;
	}

	/** Whether the PTZ camera last found by getPTZInfo supports 3D positioning. */
	public static synchronized boolean isPtz3D() { return m_Ptz3D; }

	private static void endSession() {
		m_LoginSlot = -1;
		m_Device = null;
		Arrays.fill(m_Playing, false);
		m_AudioDvr = -1;
		m_AudioCam = -1;
		m_TalkCam = -1;
		stopFile();
	}

	private static Device dev(int servId) {
		return servId == m_LoginSlot ? m_Device : null;
	}

	private static Dvr dvr(int servId, int dvr) {
		Device d = dev(servId);
		return d == null || dvr < 0 || dvr >= d.dvrs.size() ? null : d.dvrs.get(dvr);
	}

	private static Cam cam(int servId, int dvr, int cam) {
		Dvr d = dvr(servId, dvr);
		for (int i = 0; d != null && i < d.cams.size(); i++) {
			if (d.cams.get(i).index == cam)
				return d.cams.get(i);
		}
		return null;
	}

	/** Reads the device table afresh; a missing file is an empty table, a bad line an error. */
	private static List<Device> loadDevices() {
		String path = System.getProperty("gsdmonitor.devices", "stubs/devices.txt");
		List<Device> list = new ArrayList<Device>();
		Device dev = null;
		Dvr dvr = null;
		int no = 0;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				no++;
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				String[] w = line.split("\\s+");
				try {
					switch (w[0]) {
					case "device":
						dev = new Device();
						dev.addr = w[1];
						dev.port = Integer.parseInt(w[2]);
						dev.user = w[3];
						dev.pwd = w[4];
						dev.stream = pick(w[5], "dvr", "stream");
						List<String> rights = Arrays.asList(w).subList(6, w.length);
						dev.playback = rights.contains("playback");
						dev.push = rights.contains("push");
						list.add(dev);
						dvr = null;
						break;
					case "dvr":
						if (!dev.stream && !dev.dvrs.isEmpty())
							throw new IllegalArgumentException("a dvr device has one dvr");
						dvr = new Dvr();
						dvr.ctrl = pick(w[1], "nocontrol", "control");
						dvr.name = line.split("\\s+", 3)[2];
						dev.dvrs.add(dvr);
						break;
					case "cam":
						Cam cam = new Cam();
						cam.index = Integer.parseInt(w[1]);
						cam.ptz3d = w[2].equals("ptz3d");
						cam.ptz = cam.ptz3d || pick(w[2], "fixed", "ptz");
						cam.name = line.split("\\s+", 4)[3];
						dvr.cams.add(cam);
						break;
					case "days":
						for (int i = 1; i < w.length; i++) {
							int day = Integer.parseInt(w[i]);
							if (day < 1 || day > 31)
								throw new IllegalArgumentException("day " + day);
							dvr.days |= 1 << (day - 1);
						}
						break;
					case "period":
						int[] p = new int[7];
						hms(w[1], p, 0);
						hms(w[2], p, 3);
						p[6] = pick(w[3], "normal", "alarm") ? 1 : 0;
						dvr.periods.add(p);
						break;
					default:
						throw new IllegalArgumentException("unknown item");
					}
				} catch (RuntimeException e) {
					throw new IllegalArgumentException(path + ":" + no + ": bad line \"" + line + "\"", e);
				}
			}
		} catch (IOException e) {
			System.err.println("JniFun: no device table at " + new File(path).getAbsolutePath());
		}
		return list;
	}

	/** false for word a, true for word b, anything else is an error. */
	private static boolean pick(String word, String a, String b) {
		if (!word.equals(a) && !word.equals(b))
			throw new IllegalArgumentException(word + " is neither " + a + " nor " + b);
		return word.equals(b);
	}

	/** hh:mm:ss into p[at], p[at+1], p[at+2]. */
	private static void hms(String time, int[] p, int at) {
		String[] t = time.split(":");
		if (t.length != 3)
			throw new IllegalArgumentException("time " + time);
		for (int i = 0; i < 3; i++)
			p[at + i] = Integer.parseInt(t[i]);
	}

	/* ---------------- live view ---------------- */

	public static synchronized void windowCreate(Surface s, int scr) {
		if (scr >= 0 && scr < MAX_SCREEN)
			m_Surfaces[scr] = s;
	}

	public static synchronized void resize(int w, int h, int scr) {
		if (scr >= 0 && scr < MAX_SCREEN) {
			m_SurfaceW[scr] = w;
			m_SurfaceH[scr] = h;
		}
	}

	public static synchronized void windowDestroy(Surface s, int scr) {
		if (scr >= 0 && scr < MAX_SCREEN && m_Surfaces[scr] == s)
			m_Surfaces[scr] = null;
	}

	/** Screen i plays entry i (DVR devIds[i], camera osdNO[i]) if that camera exists; -1 entries are skipped. */
	public static synchronized void startCam(int servId, int[] devIds, int[] osdNO) {
		for (int i = 0; i < MAX_SCREEN && i < devIds.length && i < osdNO.length; i++) {
			if (devIds[i] != -1 && osdNO[i] != -1 && cam(servId, devIds[i], osdNO[i]) != null)
				m_Playing[i] = true;
		}
	}

	public static synchronized void stopCam(int servId, int[] devIds, int[] osdNO) {
		for (int i = 0; i < MAX_SCREEN && i < devIds.length && i < osdNO.length; i++) {
			if (devIds[i] != -1 && osdNO[i] != -1)
				m_Playing[i] = false;
		}
	}

	/** A new array, 128 for each playing screen, 0 otherwise. */
	public static synchronized int[] checkAcitive() {
		int[] state = new int[MAX_SCREEN];
		for (int i = 0; i < MAX_SCREEN; i++)
			state[i] = m_Playing[i] ? 128 : 0;
		return state;
	}

	public static synchronized void getCurScreen(int[] screenIds) { m_CurScreens = screenIds.clone(); }
	public static synchronized void setView() { m_View = true; }
	public static synchronized void setNoView() { m_View = false; }
	public static synchronized void setPBView() { m_PBView = true; }
	public static synchronized void setPBNoView() { m_PBView = false; }
	public static synchronized void zoomScreen(int scr) { m_ZoomScreen = scr; }

	public static synchronized void switchStream(int mode, int scr) {
		m_StreamMode = mode;
		m_StreamScreen = scr;
	}

	public static synchronized void startAudio(int servId, int dvr, int cam) {
		if (cam(servId, dvr, cam) != null) {
			m_AudioDvr = dvr;
			m_AudioCam = cam;
		}
	}

	public static synchronized void stopAudio(int servId, int dvr) {
		if (dvr == m_AudioDvr) {
			m_AudioDvr = -1;
			m_AudioCam = -1;
		}
	}

	public static synchronized void startTalk(int servId, int cam) {
		if (dev(servId) != null)
			m_TalkCam = cam;
	}

	public static synchronized void stopTalk() { m_TalkCam = -1; }

	public static synchronized boolean OnPhoto(int scr) {
		return scr >= 0 && scr < MAX_SCREEN && m_Playing[scr] && snapshot("/sdcard/gosida/images");
	}

	public static synchronized void PTZ3DPosOperation(int servId, int dvr, int cam, int w, int h, int x1, int y1, int x2, int y2) {
		ptz("3dpos", dvr, cam, w, h, x1, y1, x2, y2);
	}

	public static synchronized void startPtzscroll(int servId, int dvr, int cam, int x1, int y1, int x2, int y2) {
		ptz("scroll", dvr, cam, x1, y1, x2, y2);
	}

	public static synchronized void stopPtzscroll(int servId, int dvr, int cam, int x1, int y1, int x2, int y2) {
		ptz("stopscroll", dvr, cam, x1, y1, x2, y2);
	}

	public static synchronized void startZoomInOperation(int servId, int dvr, int cam) { ptz("zoomin", dvr, cam); }
	public static synchronized void startZoomOutOperation(int servId, int dvr, int cam) { ptz("zoomout", dvr, cam); }
	public static synchronized void stopZoomOperation(int servId, int dvr, int cam) { ptz("stopzoom", dvr, cam); }
	public static synchronized void zoneOperation(int servId, int dvr, int cam) { ptz("zone", dvr, cam); }

	/** Records e.g. "scroll [0, 2, 10, 20, 90, 80]" (DVR, camera, then the call's other numbers). */
	private static void ptz(String op, int... args) {
		m_PtzOp = op + " " + Arrays.toString(args);
	}

	/** Only modes 1 and 2 exist; anything else (the unsaved 0) keeps the current mode. */
	public static synchronized void adaptDisplay(int mode) {
		if (mode == 1 || mode == 2)
			m_DisplayMode = mode;
	}

	public static synchronized int getCurrentMode() { return m_DisplayMode; }

	/** Back to the state of a fresh process; the server list stays as init read it. */
	public static synchronized void OnExit() {
		endSession();
		m_PushRight = false;
		Arrays.fill(m_Surfaces, null);
		Arrays.fill(m_SurfaceW, 0);
		Arrays.fill(m_SurfaceH, 0);
		m_CurScreens = new int[0];
		m_View = false;
		m_PBView = false;
		m_ZoomScreen = 0;
		m_StreamMode = 0;
		m_StreamScreen = -1;
		m_Ptz3D = false;
		m_PtzOp = "";
		m_DisplayMode = 1;
	}

	/** Writes a small solid-colour JPEG named yyyyMMddHHmmssSSS.jpg into dir. */
	private static boolean snapshot(String dir) {
		new File(dir).mkdirs();
		String name = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + ".jpg";
		Bitmap bmp = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xff0099cc);
		try (OutputStream out = new FileOutputStream(new File(dir, name))) {
			return bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			return false;
		} finally {
			bmp.recycle();
		}
	}

	/* ---------------- playback ---------------- */

	/**
	 * Writes the day's periods as 8-byte records (start h,m,s, end h,m,s, unused, type 1 alarm /
	 * 0 normal) into timeBuf and starts playing at the first period's start. Returns the number
	 * of periods, or -1 (nothing plays) for an unknown camera or a day without recordings.
	 */
	public static synchronized int startFilePlay(int servId, int dvr, int cam, int year, int month, int day, byte[] timeBuf) {
		Dvr d = dvr(servId, dvr);
		if (cam(servId, dvr, cam) == null || day < 1 || day > 31
				|| (getMarkDay(servId, dvr, year, month) & (1 << (day - 1))) == 0 || d.periods.isEmpty())
			return -1;
		int n = Math.min(d.periods.size(), timeBuf.length / 8);
		for (int i = 0; i < n; i++) {
			int[] p = d.periods.get(i);
			for (int k = 0; k < 6; k++)
				timeBuf[i * 8 + k] = (byte)p[k];
			timeBuf[i * 8 + 6] = 0;
			timeBuf[i * 8 + 7] = (byte)p[6];
		}
		int[] first = d.periods.get(0);
		m_FilePlaying = true;
		m_Paused = false;
		m_PlayDvr = dvr;
		m_PlayCam = cam;
		m_PlayPos = first[0] * 3600 + first[1] * 60 + first[2];
		m_PlayStamp = SystemClock.elapsedRealtime();
		return n;
	}

	/** Seconds since midnight; advances with elapsed real time while playing, holds while paused. */
	public static synchronized int getPlayTime() {
		if (m_FilePlaying && !m_Paused)
			return (int)Math.min(DAY_SECONDS - 1, m_PlayPos + (SystemClock.elapsedRealtime() - m_PlayStamp) / 1000);
		return m_PlayPos;
	}

	public static synchronized void playPauseCam(int servId, int dvr, int cam, int mode) {
		if (m_FilePlaying && mode == PLAY_PAUSE && !m_Paused) {
			m_PlayPos = getPlayTime();
			m_Paused = true;
		} else if (m_FilePlaying && mode == PLAY_RUNNING && m_Paused) {
			m_PlayStamp = SystemClock.elapsedRealtime();
			m_Paused = false;
		}
	}

	public static synchronized void jumpCamFile(int servId, int dvr, int cam, int seconds) {
		if (m_FilePlaying) {
			m_PlayPos = Math.max(0, Math.min(DAY_SECONDS - 1, seconds));
			m_PlayStamp = SystemClock.elapsedRealtime();
		}
	}

	public static synchronized void stopFilePlay(int servId, int dvr) { stopFile(); }
	public static synchronized void startPBAudio() { m_PBAudio = m_FilePlaying; }
	public static synchronized void stopPBAudio() { m_PBAudio = false; }

	public static synchronized boolean OnPBPhoto(int cam) {
		return m_FilePlaying && cam == m_PlayCam && snapshot("/sdcard/gosida/images_pb");
	}

	private static void stopFile() {
		m_FilePlaying = false;
		m_Paused = false;
		m_PBAudio = false;
		m_PlayDvr = -1;
		m_PlayCam = -1;
		m_PlayPos = 0;
	}
}
