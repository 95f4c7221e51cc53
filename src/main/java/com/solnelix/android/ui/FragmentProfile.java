/*
 * Shows one user's profile entries as key/value cells in a grid and lets the signed-in user open
 * ProfileActivity for their own entries. The User comes from the arguments under "data". Its extra
 * string is parsed as a JSON array of Profile objects, and each becomes a map that SimpleAdapter
 * binds to R.id.key and R.id.value.
 */
package com.solnelix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.alibaba.fastjson.JSON;
import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.entity.Profile;
import com.solnelix.android.entity.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentProfile extends BaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final User user = (User) getArguments().getSerializable("data");
		final String extra = user.getExtra();
		View v = inflater.inflate(R.layout.fragment_profile, container, false);
		List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
		// A null extra, or a parse that returns null, leaves datas empty, so the grid shows no
		// cells.
		if (extra != null) {
			List<Profile> list = JSON.parseArray(extra, Profile.class);
			if (list != null) {
				for (Profile profile : list) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("key", profile.getKey());
					map.put("value", profile.getValue());
					datas.add(map);
				}
			}
		}
		GridView panel = (GridView) v.findViewById(R.id.panel);
		panel.setAdapter(new SimpleAdapter(getActivity(), datas,
				R.layout.item_profile, new String[] { "key", "value" },
				new int[] { R.id.key, R.id.value }));

		View button = v.findViewById(R.id.addProfile);
		// Shown only when the viewed user's id equals the signed-in user's id.
		if (!Config.getAppConfig(getActivity()).getUser().getId()
				.equals(user.getId())) {
			button.setVisibility(View.GONE);
		} else {
			button.setVisibility(View.VISIBLE);
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ProfileActivity.class);
				intent.putExtra("data", extra);
				// Started through the host activity, so the request code 1 result reaches the
				// activity's onActivityResult, not this fragment's. The unparsed JSON goes along
				// as "data".
				getActivity().startActivityForResult(intent, 1);
			}
		});
		return v;
	}
}
