/*
 * Runs the library conversation fragment's resume step but catches anything it throws, so the
 * failure stays inside the fragment.
 */
package net.syreno.rong;

import android.util.Log;

import io.rong.imkit.fragment.ConversationFragment;

import net.syreno.util.MyLog;

public class SafeConversationFragment extends  ConversationFragment{
	
	
	String TAG="SafeConversationFragment";

	@Override
	public void onResume() {
		try {
			super.onResume();
			
		} catch (Exception e) {
			e.getLocalizedMessage();

		}
		catch (Error e) {
			e.getLocalizedMessage();
			  // Errors, unlike Exceptions, go with their stack trace to Log.e and MyLog.e.
			  Log.e(TAG,e.getMessage(),e);
		      MyLog.e(TAG,e.getMessage(),e);
		}
		
	}

}
