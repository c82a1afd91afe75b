/* Stand-in for the RongCloud IM kit's io.rong.imkit.fragment.ConversationFragment: a plain support Fragment. */
package io.rong.imkit.fragment;

import android.support.v4.app.Fragment;

public class ConversationFragment extends Fragment {
}
