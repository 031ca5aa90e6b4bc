// Stand-in for the club's scoring server: a small working substitute that speaks the tablet protocol as
// CommunicationFunctions defines it, on 127.0.0.1 TCP 9000, announcing "127.0.0.1;<name>" to 127.0.0.1 UDP 20001
// about once a second. It holds one game in memory and answers from that state and from what the tablets send.
// How to run: java stubs/ScoringServer.java [key=value ...] [@file of key=value lines]
//   In the app: demo off in Settings; TD menu -> Server -> address 127.0.0.1.
//   In-process: ScoringServer.main(args) returns once listening; ScoringServer.stop() ends it.
// Options (default): club (Stand-in Club), name (stand-in, announced computer name), btflags (001000: suppressresults,
//   suppresshelp, enabletd, hideresults, masterplayers, disablearrow), sections (A; or A:5,B:3), tables (3 per section),
//   boards (2 per round), rounds (Mitchell: tables, or tables-1 with a skip when even), s1/s2/s3 (0, settings bytes),
//   features (comma list OR-ed into s1-s3: pin ids lead dealentry bidding makable names recap ranking traveller deals
//   reopen summary), dealrounds (255, bit r-1 = deal entry in round r), tdpin (0), started (1),
//   players (number:name;number:name;... the i-th two players form pair i, N/S or E/W in that order).
import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.time.LocalDateTime;
import java.util.*;

public class ScoringServer {
	static final Charset L1 = Charset.forName("ISO-8859-1"), U16 = Charset.forName("UTF-16LE"), U8 = Charset.forName("UTF-8");
	static final String[] FEAT = {"pin", "0x4", "ids", "0x8", "lead", "0x10", "dealentry", "0x20", "bidding", "0x40",
		"makable", "1x1", "names", "1x4", "recap", "1x8", "ranking", "1x80", "traveller", "2x20", "deals", "2x20",
		"reopen", "2x40", "summary", "2x80"};
	// ruling c1 codes with their NS and EW percentages (c0 is 0x38)
	static final int[] RUL = {0x3C, 60, 40, 0x3D, 50, 40, 0x3E, 50, 50, 0x3F, 40, 40, 0x7C, 40, 60, 0x7D, 40, 50,
		0x7E, 60, 60, 0x7F, 60, 50, 0xBC, 50, 60};
	static ScoringServer srv;

	ServerSocket ss;
	DatagramSocket ds;
	volatile boolean run = true;
	Properties o = new Properties();
	String club, name, bt;
	int B, s[] = new int[3], dealFlag, tdpin, nextId = 256;
	boolean started;
	LinkedHashMap<Integer, Integer> secs = new LinkedHashMap<>();
	List<String[]> players = new ArrayList<>();
	LocalDateTime start = LocalDateTime.now();
	Map<Integer, int[]> tabs = new HashMap<>(); // id -> section, table, NS, EW, S, W
	Map<String, int[]> res = new LinkedHashMap<>(); // sec,board,c0,c1,lead,NS,EW,S,W,table,yHi,yLo,mo,d,h,mi,s
	Map<String, int[]> pins = new HashMap<>(), deals = new HashMap<>(), bids = new HashMap<>();
	Map<String, String> ids = new HashMap<>();
	List<Object[]> td = new ArrayList<>();
	List<String> logs = new ArrayList<>();

	public static void main(String[] a) throws Exception {
		stop();
		ScoringServer v = new ScoringServer();
		for (String x : a) {
			if (x.startsWith("@")) try (Reader r = new FileReader(x.substring(1))) { v.o.load(r); }
			else if (x.contains("=")) v.o.setProperty(x.replaceFirst("^--", "").split("=")[0], x.substring(x.indexOf('=') + 1));
		}
		v.init();
		v.ss = new ServerSocket();
		v.ss.setReuseAddress(true);
		v.ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 9000));
		v.ds = new DatagramSocket();
		srv = v;
		new Thread(v::accept).start();
		Thread t = new Thread(v::announce);
		t.setDaemon(true);
		t.start();
		System.out.println("ScoringServer: " + v.club + ", sections " + v.secs + ", s1-s3 " + Arrays.toString(v.s) + ", listening on 127.0.0.1:9000");
	}

	public static synchronized void stop() {
		if (srv == null) return;
		srv.run = false;
		try { srv.ss.close(); } catch (IOException e) {}
		srv.ds.close();
		srv = null;
	}

	String opt(String k, String d) { return o.getProperty(k, d).trim(); }

	void init() {
		club = opt("club", "Stand-in Club");
		name = opt("name", "stand-in");
		bt = opt("btflags", "001000");
		B = Integer.decode(opt("boards", "2"));
		for (int i = 0; i < 3; i++) s[i] = Integer.decode(opt("s" + (i + 1), "0"));
		for (String f : opt("features", "").split(","))
			for (int i = 0; i < FEAT.length; i += 2) if (FEAT[i].equalsIgnoreCase(f.trim()))
				s[FEAT[i + 1].charAt(0) - '0'] |= Integer.parseInt(FEAT[i + 1].substring(2), 16);
		dealFlag = Integer.decode(opt("dealrounds", "255"));
		tdpin = Integer.decode(opt("tdpin", "0"));
		started = !opt("started", "1").equals("0");
		for (String x : opt("sections", "A").split(",")) {
			String[] p = x.trim().split(":");
			secs.put(secNo(p[0]), Integer.decode(p.length > 1 ? p[1] : opt("tables", "3")));
		}
		for (String x : opt("players", "").split(";")) if (x.contains(":")) players.add(x.split(":", 2));
	}

	static int secNo(String c) { return c.charAt(0) - (c.length() == 3 ? 12 : c.length() == 2 ? 38 : 64); }

	void announce() {
		byte[] m = ("127.0.0.1;" + name).getBytes(L1);
		while (run) {
			try { ds.send(new DatagramPacket(m, Math.min(m.length, 50), InetAddress.getByName("127.0.0.1"), 20001)); } catch (IOException e) {}
			try { Thread.sleep(1000); } catch (InterruptedException e) { return; }
		}
	}

	void accept() {
		while (run) {
			try {
				Socket c = ss.accept();
				Thread t = new Thread(() -> serve(c));
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {}
		}
	}

	void serve(Socket c) {
		try (c) {
			c.setSoTimeout(10000);
			BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), U8));
			String l = in.readLine(), r, q;
			if (l == null) return;
			if (l.startsWith("[(") && l.contains("])")) l = l.substring(l.indexOf("])") + 2);
			Charset cs = L1;
			if (l.contains("sendlogfiletobtadmin") || l.contains("sendbidlogfiletobtadmin")) {
				StringBuilder b = new StringBuilder(q = l);
				while (!q.contains("endoflogfile") && (q = in.readLine()) != null) b.append("\n").append(q);
				synchronized (this) { logs.add(b.toString()); }
				r = "logok";
				cs = U16;
			} else if (l.equals("getnames")) {
				StringBuilder b = new StringBuilder();
				for (String[] p : players) b.append(p[0]).append(',').append(p[1]).append('\n');
				r = b + "sistanamnet";
				cs = U16;
			} else r = handle(l);
			System.out.println("<- " + (l.length() > 80 ? l.substring(0, 80) + "..." : l) + "\n-> " + r);
			if (r == null) return;
			OutputStream out = c.getOutputStream();
			out.write((r + "\n").getBytes(cs));
			out.flush();
			c.shutdownOutput();
			while (in.read() >= 0) ;
		} catch (IOException e) {}
	}

	synchronized String handle(String l) {
		if (l.equals("getnewip")) {
			if (nextId > 65535) nextId = 256;
			return "ip" + nextId++;
		}
		if (l.equals("getclubnamenewversion")) return "kjhxyq" + new String(club.getBytes(U8), L1);
		if (l.equals("getclubname")) return "kjhx" + new String(club.getBytes(U8), L1);
		if (l.equals("getbtsettings")) return "cpywzzm" + bt;
		if (l.startsWith("CALLTD;")) {
			String[] p = l.split(";");
			String k = (p.length > 3 ? p[3] : "") + "/" + (p.length > 2 ? p[2] : "");
			long now = System.currentTimeMillis();
			td.removeIf(e -> now - (Long) e[1] > 300000);
			for (int i = 0; i < td.size(); i++) if (td.get(i)[0].equals(k)) return "Qno:" + i;
			td.add(new Object[] {k, now});
			return "Qno:" + (td.size() - 1);
		}
		if (!l.startsWith("FF ")) return null;
		try {
			String[] k = l.trim().split(" +");
			int n = k.length, w = 2;
			for (int x : new int[] {2, 1, 3, 4}) if (n > x + 3 && n == x + 4 + Integer.parseInt(k[x + 1], 16)) { w = x; break; }
			int id = 0;
			for (int i = 1; i <= w; i++) id = id * 256 + Integer.parseInt(k[i], 16);
			int[] d = new int[Math.max(0, n - w - 5)];
			for (int i = 0; i < d.length; i++) d[i] = Integer.parseInt(k[w + 3 + i], 16);
			return frame(id, Integer.parseInt(k[w + 2], 16), d);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	int[] tab(int id) { return tabs.computeIfAbsent(id, x -> new int[] {secs.keySet().iterator().next(), 0, 0, 0, 0, 0}); }

	int T(int sec) { Integer t = secs.get(sec); return t == null ? 0 : t; }

	int R(int T) { return o.containsKey("rounds") ? Integer.decode(opt("rounds", "1")) : T % 2 == 1 || T < 2 ? T : T - 1; }

	int sh(int T, int r) { return r - 1 + (T % 2 == 0 && r > T / 2 ? 1 : 0); }

	// Mitchell: NS pair t stays at table t, EW pair T+k moves up (skipping once if T is even), boards move down
	int[] mv(int T, int r, int t) {
		int k = Math.floorMod(t - 1 - sh(T, r), T) + 1;
		return new int[] {t, T + k, Math.floorMod(t + r - 2, T) * B + 1, 0x80, t, Math.floorMod(k - 1 + sh(T, r + 1), T) + 1};
	}

	List<Integer> game(int sec, int t) {
		LocalDateTime g = start;
		List<Integer> a = new ArrayList<>(List.of(s[0], s[1], s[2], tdpin / 100 % 100, tdpin % 100, 0, g.getYear() >> 8,
			g.getYear() & 255, g.getMonthValue(), g.getDayOfMonth(), g.getHour(), g.getMinute(), g.getSecond(), B, dealFlag));
		for (int r = 1; t > 0 && r <= R(T(sec)); r++) for (int x : mv(T(sec), r, t)) a.add(x);
		return a;
	}

	int rul(int[] r) {
		if (r[2] == 0x38) for (int i = 0; i < RUL.length; i += 3) if (RUL[i] == r[3]) return i;
		return -1;
	}

	static boolean skip(int[] r) { return (r[2] >> 3 & 7) == 7; } // not played, or a ruling

	static int score(int[] r) {
		int l = r[2] & 7, st = r[2] >> 3 & 7, x = r[2] >> 6, t = r[3] >> 2, m = r[1] % 16;
		if (l == 0) return 0;
		boolean ew = (r[3] & 1) == 1, v = m == 4 || m == 7 || m == 10 || m == 13 || (ew ? m == 3 || m == 6 || m == 9 || m == 0 : m == 2 || m == 5 || m == 12 || m == 15);
		int sg = ew ? -1 : 1, f = st < 2 ? 20 : 30, u = l + 6 - t;
		if (u > 0) return -sg * (x == 0 ? u * (v ? 100 : 50) : x * (v ? 300 * u - 100 : u < 4 ? 200 * u - 100 : 300 * u - 400));
		int p = (f * l + (st == 4 ? 10 : 0)) << x;
		p += (p >= 100 ? v ? 500 : 300 : 50) + (l == 6 ? v ? 750 : 500 : l == 7 ? v ? 1500 : 1000 : 0) + 50 * x;
		return sg * (p - u * (x == 0 ? f : (v ? 200 : 100) * x));
	}

	// matchpoint percentage of result r for the NS side (ew false) or the EW side
	double pct(int[] r, boolean ew) {
		int k = rul(r), n = 0, p = 0, sc = score(r);
		if (k >= 0) return RUL[k + (ew ? 2 : 1)];
		for (int[] q : res.values()) if (q != r && q[0] == r[0] && q[1] == r[1] && !skip(q)) {
			n++;
			int y = score(q);
			p += sc > y ? 2 : sc == y ? 1 : 0;
		}
		double v = n == 0 ? 50 : 50.0 * p / n;
		return ew ? 100 - v : v;
	}

	List<int[]> sorted(int sec) {
		List<int[]> a = new ArrayList<>();
		for (int[] r : res.values()) if (r[0] == sec) a.add(r);
		a.sort(Comparator.comparingInt(r -> r[1]));
		return a;
	}

	void store(int[] t, int[] d, int i, boolean ind) {
		int[] r = new int[17];
		r[0] = t[0];
		System.arraycopy(d, i, r, 1, ind ? 8 : 6);
		int T = T(t[0]);
		r[9] = t[1];
		for (int tb = 1; tb <= T; tb++) for (int q = 1; q <= R(T); q++) {
			int[] m = mv(T, q, tb);
			if (m[0] == r[5] && m[1] == r[6] && r[1] >= m[2] && r[1] < m[2] + B) r[9] = tb;
		}
		LocalDateTime n = LocalDateTime.now();
		int[] tm = {n.getYear() >> 8, n.getYear() & 255, n.getMonthValue(), n.getDayOfMonth(), n.getHour(), n.getMinute(), n.getSecond()};
		System.arraycopy(tm, 0, r, 10, 7);
		res.put(r[0] + "/" + r[1] + "/" + r[5] + "/" + r[6] + "/" + r[7] + "/" + r[8], r);
		System.arraycopy(d, i + 4, t, 2, ind ? 4 : 2);
	}

	// name of player k (0 N or E, 1 S or W) of a pair: from the submitted player ID, else from the players list
	String nm(int sec, int pair, int k) {
		String id = ids.get(sec + "/" + pair + "/" + k);
		if (id != null) {
			for (String[] p : players) if (p[0].trim().equals(id)) return p[1];
			return id;
		}
		int i = 0;
		for (int x : secs.keySet()) if (x < sec) i += 2 * secs.get(x);
		i = 2 * (i + pair - 1) + k;
		return pair > 0 && i < players.size() ? players.get(i)[1] : "";
	}

	static void name20(List<Integer> a, String n) {
		byte[] b = Arrays.copyOf(n.getBytes(L1), 20);
		for (byte x : b) a.add(x & 255);
	}

	String frame(int id, int no, int[] d) {
		int[] t = tab(id);
		int sec = t[0];
		List<Integer> a = new ArrayList<>();
		switch (no) {
		case 0x0A:
			a.add(started ? 1 : 0);
			a.addAll(secs.keySet());
			return reply(id, 0x0B, a, false);
		case 0x18: case 0x64: {
			int sc = d[0], tb = d[1], T = T(sc), st = !started ? 0 : tb < 1 || tb > T ? 9 : 3;
			for (Map.Entry<Integer, int[]> e : tabs.entrySet())
				if (st == 3 && e.getKey() != id && e.getValue()[0] == sc && e.getValue()[1] == tb) {
					if (no == 0x64) e.getValue()[1] = 0;
					else st = 5;
				}
			a.add(st);
			if (st == 3) {
				int[] m = mv(T, 1, tb);
				tabs.put(id, new int[] {sc, tb, m[0], m[1], 0, 0});
				a.addAll(game(sc, tb));
			}
			return reply(id, no + 1, a, true);
		}
		case 0x0C: case 0x70:
			return reply(id, no + 1, a, false);
		case 0x0E: {
			int T = T(d.length > 0 ? d[0] : sec);
			for (int tb = 1; tb <= T && a.size() + 7 + B <= 254; tb++) {
				int[] m = mv(T, 1, tb);
				a.addAll(List.of(6 + B, 1, tb, m[0], m[1], 0, 0));
				for (int b = 0; b < B; b++) a.add(m[2] + b);
			}
			return reply(id, 0x0F, a, false);
		}
		case 0x1E:
			pins.put(sec + "/" + d[0], new int[] {d[0], d[1], d[2]});
			pins.put(sec + "/" + d[3], new int[] {d[3], d[4], d[5]});
			t[2] = d[0];
			t[3] = d[3];
			return reply(id, 0x1F, a, false);
		case 0x3A:
			for (int pr = 1; pr < 256; pr++) if (pins.containsKey(sec + "/" + pr)) for (int x : pins.get(sec + "/" + pr)) a.add(x);
			return reply(id, 0x3B, a, true);
		case 0x28:
			for (int q = 0; q < 4; q++) {
				String v = "";
				for (int i = 0; i < 6; i++) {
					int b = d[q * 6 + i];
					v += b >= 0xF0 ? String.format("%02X", b).replace("F", "") : String.format("%02d", b);
				}
				String id2 = v.isEmpty() ? null : Long.toString(Long.parseLong(v));
				String key = sec + "/" + t[q % 2 == 0 ? 2 : 3] + "/" + q / 2;
				if (id2 != null) ids.put(key, id2);
				a.addAll(List.of(0, 0));
				name20(a, id2 == null ? "" : nm(sec, t[q % 2 == 0 ? 2 : 3], q / 2));
			}
			return reply(id, 0x29, a, false);
		case 0x3C:
			System.arraycopy(d, 0, t, 2, 4);
			a.add(80);
			name20(a, nm(sec, d[0], 0));
			name20(a, nm(sec, d[1], 0));
			name20(a, d[2] > 0 ? nm(sec, d[2], 0) : nm(sec, d[0], 1));
			name20(a, d[3] > 0 ? nm(sec, d[3], 0) : nm(sec, d[1], 1));
			return reply(id, 0x3D, a, false);
		case 0x34: case 0x36: {
			store(t, d, 0, no == 0x36);
			if ((s[2] & 0x20) == 0) return reply(id, 0x37, a, false);
			for (int[] r : res.values()) if (r[0] == sec && r[1] == d[0] && !(r[5] == d[4] && r[6] == d[5] && (no == 0x34 || r[7] == d[6] && r[8] == d[7])))
				a.addAll(List.of(r[2], r[3], r[4]));
			return reply(id, 0x33, a, false);
		}
		case 0x48: case 0x4A: {
			int sz = no == 0x48 ? 6 : 8;
			for (int i = 0; i + sz <= d.length; i += sz) {
				if (d[i] == 255 && i + sz + 3 <= d.length && d[i + 1] == 255 && d[i + 2] == 255 && d[i + 3] == 255) {
					i += 3;
					a.addAll(List.of(255, d[i + 4], d[i + 5]));
					if (sz == 8) a.addAll(List.of(d[i + 6], d[i + 7]));
					continue;
				}
				store(t, d, i, sz == 8);
				for (int j : sz == 8 ? new int[] {0, 4, 5, 6, 7} : new int[] {0, 4, 5}) a.add(d[i + j]);
			}
			if (a.isEmpty()) a.addAll(sz == 8 ? List.of(0, 0, 0, 0, 0) : List.of(0, 0, 0));
			return reply(id, no + 1, a, false);
		}
		case 0x50: {
			int[] own = new int[52];
			for (int i = 0; i < 52 && i + 1 < d.length; i++) {
				int c = d[i + 1], su = c % 4, rk = c / 4;
				own[(3 - su) * 13 + (rk == 1 ? 0 : 14 - rk)] = i / 13;
			}
			deals.put(sec + "/" + d[0], own);
			return reply(id, 0x51, a, false);
		}
		case 0x52:
			if ((s[0] & 0x40) == 0) return "biddingdisabled";
			bids.put(sec + "/" + d[0] + "/" + t[2] + "/" + t[3], d);
			return reply(id, 0x53, a, false);
		case 0x56: case 0x58: {
			int[] own = deals.get(sec + "/" + d[0]);
			if (own == null) return null;
			a.add(d[0]);
			for (int i = 0; i < 13; i++) a.add(own[4 * i] << 6 | own[4 * i + 1] << 4 | own[4 * i + 2] << 2 | own[4 * i + 3]);
			a.addAll(List.of(0, 0));
			for (int i = 0; i < 10; i++) a.add(0xFF);
			return reply(id, no + 1, a, false);
		}
		case 0x66: case 0x6C:
			for (int[] r : sorted(sec)) if (r[9] == t[1]) {
				for (int i = 1; i <= (no == 0x6C ? 8 : 6); i++) a.add(r[i]);
				for (int i = 10; i < 17; i++) a.add(r[i]);
			}
			return reply(id, no + 1, a, true);
		case 0x6A: {
			int sd = d.length > 0 ? d[0] : 1, p = t[sd == 1 ? 2 : sd == 0 ? 3 : sd == 4 ? 4 : 5];
			if (p == 0) p = t[sd == 1 || sd == 4 ? 2 : 3];
			for (int[] r : sorted(sec)) {
				boolean ns = r[5] == p || r[7] == p;
				if (ns || r[6] == p || r[8] == p) a.addAll(List.of(r[1], r[2], r[3], skip(r) && rul(r) < 0 ? 0 : (int) Math.round(pct(r, !ns))));
			}
			return reply(id, 0x6B, a, true);
		}
		case 0x38: {
			Map<Integer, double[]> m = new TreeMap<>();
			for (int[] r : res.values()) if (r[0] == sec && (!skip(r) || rul(r) >= 0))
				for (int j = 5; j <= 8; j++) if (r[j] > 0) {
					double[] v = m.computeIfAbsent(r[j], x -> new double[2]);
					v[0] += pct(r, j == 6 || j == 8);
					v[1]++;
				}
			List<Map.Entry<Integer, double[]>> e = new ArrayList<>(m.entrySet());
			e.sort((x, y) -> Double.compare(y.getValue()[0] / y.getValue()[1], x.getValue()[0] / x.getValue()[1]));
			a.add(0);
			for (Map.Entry<Integer, double[]> x : e) a.addAll(List.of(0, x.getKey(), (int) Math.round(x.getValue()[0] / x.getValue()[1])));
			return reply(id, 0x39, a, true);
		}
		case 0x72:
			a.addAll(game(sec, t[1]));
			if (t[1] > 0) return reply(id, 0x6F, a, true);
			a.add(0, 0);
			return reply(id, 0x73, a, false);
		}
		return null;
	}

	// one frame, or for multi-part replies frames of at most 253 data bytes each led by (parts<<4 | part)
	static String reply(int id, int no, List<Integer> a, boolean multi) {
		int per = multi ? 253 : 254, parts = Math.max(1, (a.size() + per - 1) / per);
		StringBuilder b = new StringBuilder();
		for (int q = 0; q < parts; q++) {
			List<Integer> f = new ArrayList<>(List.of(id >> 8 & 255, id & 255, 0, no));
			if (multi) f.add(parts << 4 | q + 1);
			f.addAll(a.subList(q * per, Math.min(a.size(), q * per + per)));
			f.set(2, f.size() - 3);
			int sum = 0;
			b.append(q > 0 ? "\nFF" : "FF");
			for (int x : f) {
				b.append(String.format(" %02X", x & 255));
				sum += x & 255;
			}
			b.append(String.format(" %02X %02X", sum >> 8 & 255, sum & 255));
		}
		return b.toString();
	}
}
