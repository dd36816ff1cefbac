/*
 * Starts a coroutine from a continuation or from a receiver block by wrapping it with h9.b_2 and
 * passing it to i_2. Any throwable raised while starting goes to the completion's resumeWith and
 * is then rethrown unchecked.
 */
package ba;

import aa.i_2;

import c9.n_2;
import c9.o_2;
import c9.u_2;

import g9.d_2;

import n9.l_2;
import n9.p_2;

public abstract class CoroutineUtils {
	// resumes the continuation with the failure, then rethrows it
	private static final void resumeWithException(d_2 continuation, Throwable th) {
		try {
			n_2.a_2 companion = n_2.b;
			continuation.resumeWith(n_2.a(o_2.a(th)));
			// Throwing here lands in the catch below, which rethrows through rethrow, so a checked
			// throwable escapes without a throws clause.
			throw th;
		} catch (Throwable th2) {
			throw rethrow(th2);
		}
	}

	public static final void startCoroutine(d_2 continuation, d_2 completion) {
		try {
			d_2 target = h9.b_2.b(continuation);
			n_2.a_2 companion = n_2.b;
			i_2.c(target, n_2.a(u_2.a), null, 0x2, null);			
		} catch (Throwable th) {
			resumeWithException(completion, th);
		}
	}

	public static final void startCoroutineWithReceiver(
		p_2 block,
		Object receiver,
		d_2 completion,
		l_2 onCancellation) {
		try {
			d_2 target = h9.b_2.b(h9.b_2.a(block, receiver, completion));			
			n_2.a_2 companion = n_2.b;
			i_2.b(target, n_2.a(u_2.a), onCancellation);
		} catch (Throwable th) {
			resumeWithException(completion, th);
		}
	
	}

	// bit 4 of the mask means onCancellation was not given
	public static void startCoroutineWithReceiver(
		p_2 block,
		Object receiver,
		d_2 completion,
		l_2 onCancellation, 
		int mask, 
		Object unused){
	
		if ((mask & 4) != 0){
			onCancellation = null;
		}
			
		startCoroutineWithReceiver(block, receiver, completion, onCancellation);
	} 	
	
	// throws any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        // The cast is erased, so the original throwable is thrown unchanged; the RuntimeException
        // return type only lets callers write throw rethrow(x).
        throw (T) th;
    }
}
