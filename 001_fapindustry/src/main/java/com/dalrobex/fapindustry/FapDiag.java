/*
 * Appends timestamped diagnostic lines to a log file in the game directory's logs folder and, for
 * ordinary and error lines, also sends a shortened copy to a Log4j logger found by reflection.
 * Each public entry point builds a "[time] [channel] ..." line and passes it to write. write
 * resolves the file path once and then appends under a shared lock, so concurrent callers do not
 * interleave their lines. Failures in the file sink, the mirror, the clock, the game-directory
 * lookup and the mod-list dump are caught, so diagnostics never throw into the caller.
 * bootEnvironment opens a session with a one-time separator, a banner, JVM facts and the
 * loaded-mod list.
 */
package com.dalrobex.fapindustry;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * Global session diagnostics.
 *
 * Writes unthrottled lines to {gameDir}/logs/fapindustry-diag.log and mirrors them
 * to Log4j when it is available.
 */
public final class FapDiag {
	/** Human-readable timestamp written into every diagnostic line. */
	private static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");
	/**
	 * Guards only the file append; the path cache and the flags below are read and set outside it.
	 */
	private static final Object LOCK = new Object();
	/**
	 * Filled by logFile() on the first write and then reused for the rest of the JVM.
	 */
	private static Path logFile;
	/**
	 * Set by the first failed write, so the stdout warning is printed once and later failures stay
	 * silent.
	 */
	private static boolean failedOnce;
	/**
	 * Keeps the separator line to at most one per JVM, even if bootEnvironment runs more than
	 * once.
	 */
	private static boolean sessionMarked;

	/** Optional Log4j mirror, resolved by reflection and disabled after the first failure.
	 * The file sink remains the reliable probe. */
	private static volatile Object mirrorLogger;
	/**
	 * The three reflection handles are cached together after a successful lookup; mirror repeats
	 * the lookup while any of them is still null.
	 */
	private static volatile Method mirrorDebugMethod;
	private static volatile Method mirrorWarnMethod;
	/**
	 * Once true, mirror returns at once, so a single failure (for example Log4j classes not on the
	 * classpath) turns mirroring off for the whole process.
	 */
	private static volatile boolean mirrorDead;

	private FapDiag() {
	}

	/**
	 * For example, diag("boot", "x") writes and mirrors a line of the form "[12:00:00.000] [boot]
	 * x".
	 */
	public static void diag(String channel, String msg) {
		String line = "[" + now() + "] [" + channel + "] " + msg;
		write(line);
		// Cheap no-op whenever the optional logger is absent after the first failure.
		mirror(line, false);
	}

	/**
	 * The full stack trace goes only to the file; the mirror gets one line with the exception's
	 * simple class name and message. A null throwable adds nothing to either sink.
	 */
	public static void error(String channel, String msg, Throwable t) {
		String extra = "";
		if (t != null) {
			StringWriter sw = new StringWriter();
			t.printStackTrace(new PrintWriter(sw));
			extra = "\n" + sw;
		}
		write("[" + now() + "] [" + channel + "] ERROR " + msg + extra);
		mirror("[" + now() + "] [" + channel + "] ERROR " + msg
				+ (t == null ? "" : " -> " + t.getClass().getSimpleName() + ": " + t.getMessage()), true);
	}

	/**
	 * Error lines are routed to warn and all other lines to debug.
	 */
	private static void mirror(String line, boolean error) {
		if (mirrorDead) return;
		try {
			Object logger = mirrorLogger;
			Method debug = mirrorDebugMethod;
			Method warn = mirrorWarnMethod;
			if (logger == null || debug == null || warn == null) {
				// Resolves the interface methods first and then asks LogManager for a logger named
				// by the mod id; the fields are published only after all three lookups succeed.
				Class<?> loggerClass = Class.forName("org.apache.logging.log4j.Logger");
				debug = loggerClass.getMethod("debug", String.class);
				warn = loggerClass.getMethod("warn", String.class);
				logger = Class.forName("org.apache.logging.log4j.LogManager")
						.getMethod("getLogger", String.class).invoke(null, FapIndustry.MOD_ID);
				mirrorDebugMethod = debug;
				mirrorWarnMethod = warn;
				mirrorLogger = logger;
			}
			// Mirrored lines are truncated to keep the game log readable.
			if (line != null && line.length() > 240) line = line.substring(0, 240) + "...";
			if (error) warn.invoke(logger, line);
			else debug.invoke(logger, line);
		} catch (Throwable ignored) {
			// Any failure, including an exception thrown by the invoked logger method, clears the
			// cache and disables the mirror permanently.
			mirrorDead = true;
			mirrorLogger = null;
			mirrorDebugMethod = null;
			mirrorWarnMethod = null;
		}
	}

	/**
	 * Writes a header with the thread's name, state and total frame count, then at most maxFrames
	 * frame lines. A maxFrames of zero or less writes only the header.
	 */
	public static void dumpThread(String channel, Thread t, int maxFrames) {
		if (t == null) {
			write("[" + now() + "] [" + channel + "] thread=null");
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(t.getName()).append("  state=").append(t.getState());
		// The stack snapshot is taken once, so the frame count and the printed frames come from
		// the same capture.
		StackTraceElement[] st = t.getStackTrace();
		sb.append("  frames=").append(st.length);
		write("[" + now() + "] [" + channel + "] THREAD " + sb);
		for (int i = 0; i < Math.min(maxFrames, st.length); i++) {
			write("[" + now() + "] [" + channel + "]   at " + st[i]);
		}
	}

	public static void dumpDeadlocks(String channel) {
		try {
			ThreadMXBean bean = ManagementFactory.getThreadMXBean();
			// A null or empty result means no deadlock was found.
			long[] ids = bean.findDeadlockedThreads();
			if (ids == null || ids.length == 0) {
				write("[" + now() + "] [" + channel + "] deadlocks: none");
				return;
			}
			// Asks for up to 25 stack frames per thread. Entries can be null if a thread ended
			// after the scan, so those are skipped.
			ThreadInfo[] infos = bean.getThreadInfo(ids, 25);
			write("[" + now() + "] [" + channel + "] DEADLOCK DETECTED (" + ids.length + " threads):");
			for (ThreadInfo inf : infos) {
				if (inf == null) continue;
				write("[" + now() + "] [" + channel + "]   " + inf.toString());
			}
		} catch (Throwable t) {
			// Any failure, such as thread monitoring being unsupported, becomes a single log line
			// instead of propagating.
			write("[" + now() + "] [" + channel + "] deadlock scan failed: " + t);
		}
	}

	/** Runtime environment banner used at the start of a session. */
	public static void bootEnvironment(String phase) {
		// The separator is written before the banner, so each session's block starts with a
		// visible rule in the shared file.
		sessionMark();
		try {
			write("[" + now() + "] [boot] === FAP Industry v2.0.7 world-fog session === phase=" + phase);
			mirror("[" + now() + "] [boot] === FAP Industry v2.0.7 world-fog session === phase=" + phase, false);
		} catch (Throwable ignored) { /* the file banner is the only required sink */ }
		// Shifting right by 20 turns bytes into MiB, so 4294967296 >> 20 = 4096.
		diag("boot", "java=" + System.getProperty("java.version")
				+ " os=" + System.getProperty("os.name") + " " + System.getProperty("os.version")
				+ " jvmMaxMem=" + (Runtime.getRuntime().maxMemory() >> 20) + "MB"
				+ " gamedir=" + gameDir());
		try {
			// The mod list is read through reflection, so this class does not link against the
			// loader's ModList type.
			Class<?> modList = Class.forName("net.neoforged.fml.ModList");
			Object inst = modList.getMethod("get").invoke(null);
			List<?> mods = (List<?>) modList.getMethod("getMods").invoke(inst);
			diag("boot", "loaded mods: " + (mods == null ? 0 : mods.size()));
			if (mods != null) {
				StringBuilder sb = new StringBuilder();
				int n = 0;
				for (Object m : mods) {
					String id = "", ver = "";
					try {
						// If a mod's id or version lookup fails, the entry is still listed with
						// empty fields, as "@".
						id = String.valueOf(m.getClass().getMethod("getModId").invoke(m));
						ver = String.valueOf(m.getClass().getMethod("getVersion").invoke(m));
					} catch (Throwable ignored) { }
					sb.append(id).append('@').append(ver);
					// Entries are flushed six per line; otherwise a comma separator is added. For
					// example, 14 mods give two full lines here and a line of two at the final
					// flush.
					if (++n % 6 == 0) {
						diag("boot", "  mods: " + sb);
						sb.setLength(0);
					} else {
						sb.append(", ");
					}
				}
				if (sb.length() > 0) diag("boot", "  mods: " + sb);
			}
			for (String known : new String[] {"sodium", "nvidium", "embeddium", "immediatelyfast", "ferritecore", "modernfix"}) {
				// Logs true or false for each named renderer-related mod.
				diag("boot", "renderer-mod " + known + ".loaded=" + modList.getMethod("isLoaded", String.class).invoke(inst, known));
			}
		} catch (Throwable t) {
			diag("boot", "mod list dump failed: " + t);
		}
	}

	public static void dumpMemory(String channel) {
		Runtime rt = Runtime.getRuntime();
		// Used is committed heap minus its free part; all three values are shown in MiB.
		write("[" + now() + "] [" + channel + "] mem: used=" + ((rt.totalMemory() - rt.freeMemory()) >> 20)
				+ "MB free=" + (rt.freeMemory() >> 20) + "MB max=" + (rt.maxMemory() >> 20) + "MB");
	}

	private static void sessionMark() {
		if (!sessionMarked) {
			sessionMarked = true;
			write("--------------------------------------------------------------------------------");
		}
	}

	private static String now() {
		// Returns a placeholder of the same width if formatting the current time fails.
		try { return LocalDateTime.now().format(TS); } catch (Throwable t) { return "??:??:??.???"; }
	}

	private static void write(String line) {
		try {
			// The path is resolved outside the lock; only the append is serialized.
			Path f = logFile();
			synchronized (LOCK) {
				Files.writeString(f, line + System.lineSeparator(), StandardCharsets.UTF_8,
						StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			}
		} catch (Throwable t) {
			// A diagnostic file failure must never break mod construction or the world.
			if (!failedOnce) {
				failedOnce = true;
				try {
					System.out.println("[FAPIndustry] diagnostics file is not writable: " + t);
				} catch (Throwable ignored) { }
			}
		}
	}

	private static Path logFile() {
		if (logFile != null) return logFile;
		Path dir = gameDir().resolve("logs");
		// If directory creation fails, the error is ignored here; the append then fails and is
		// reported once through failedOnce.
		try { Files.createDirectories(dir); } catch (Throwable ignored) { }
		logFile = dir.resolve("fapindustry-diag.log");
		return logFile;
	}

	/**
	 * Reads the GAMEDIR constant of the loader's FMLPaths enum and calls get(). A non-Path result
	 * or any reflection failure falls back to the working directory, and then to ".".
	 */
	private static Path gameDir() {
		try {
			Class<?> paths = Class.forName("net.neoforged.fml.loading.FMLPaths");
			@SuppressWarnings({"rawtypes"})
			Object gameDir = Enum.valueOf((Class) paths.asSubclass(Enum.class), "GAMEDIR");
			Object dir = paths.getMethod("get").invoke(gameDir);
			if (dir instanceof Path p) return p;
		} catch (Throwable ignored) { }
		try { return Paths.get(System.getProperty("user.dir", ".")); } catch (Throwable t) { return Paths.get("."); }
	}
}
