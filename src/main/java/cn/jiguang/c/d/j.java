/*
 * Runnable holding an i instance, a context, a string, a bundle and an int mode, which run hands
 * to one of two static accessors on that instance. If neither path applies it passes two strings
 * from its table z to cn.jiguang.d.d.i. The static initializer fills z before any instance can
 * run.
 */
package cn.jiguang.c.d;

import android.content.Context;
import android.os.Bundle;

final class j implements Runnable {
	final i a;
	private int d_3;
	private Context e;
	private Bundle c;
	private String b_3;

	public j(i a, Context e, String b_3, Bundle c, int d_3) {
		this.a = a;
		this.b_3 = b_3;
		this.c = c;
		this.e = e;
		this.d_3 = d_3;
	}

	@Override
	public final void run() {
		// Mode 1 skips every check below and goes straight to access$3400 without the context.
		if (d_3 == 1) {
			i.access$3400(a, b_3, c);
			return;
		}

		// The loop body runs at most once: it breaks when the check is false and returns
		// otherwise.
		while (true) {
			boolean bool1 = cn.jiguang.c.b.b.c();

			if (!bool1)
				break;

			i.access$5100(a, e, b_3, c);
			return;
		}

		// When g_2 is set, the same accessor as mode 1 runs, followed by f.a().a with the context.
		if (a.g_2) {
			i.access$3400(a, b_3, c);
			f.a().a(e);
			return;
		}
		// Reached only when the mode is not 1, the check was false and g_2 is false, so the
		// appended flag always reads false here.
		String str1 = z[0];
		String str2 = z[1] + a.g_2;
		cn.jiguang.d.d.i(str1, str2);
	}

	private static final String[] z;

	// decodes the obfuscated string table
	static {
		// Each char of a pending string is XORed with one of five keys chosen by its position mod
		// 5. State -1 stores the first result and loads the next; state 0 stores the second and
		// publishes the array to z.
		String[] strings = new String[2];
		String encoded = "";
		int state = -1;
		String[] result = strings;
		int index = 0;
		outer: while (true) {
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos;
			int decoded;
			if (length <= 1) {
				pos = 0;
				decoded = 0;
			} else {
				pos = 0;
				decoded = 1;
			}
			while (true) {
				if (decoded == 0) {
					int keyIndex = pos;
					char[] buffer = chars;
					while (true) {
						char ch = buffer[pos];
						int key;
						switch (keyIndex % 5) {
							case 0:
								key = 47;
								break;
							case 1:
								key = 100;
								break;
							case 2:
								key = 114;
								break;
							case 3:
								key = 18;
								break;
							default:
								key = 84;
								break;
						}
						buffer[pos] = (char) (key ^ ch);
						pos = keyIndex + 1;
						if (length != 0) {
							break;
						}
						buffer = chars;
						keyIndex = pos;
						pos = length;
					}
					decoded = 1;
					continue;
				}
				if (length <= pos) {
					String plain = new String(chars).intern();
					switch (state) {
						case 0:
							strings[index] = plain;
							z = result;
							break outer;
						default:
							strings[index] = plain;
							encoded = "";
							index = 1;
							strings = result;
							state = 0;
							continue outer;
					}
				}
				decoded = 0;
			}
		}
	}
}
