/*
 * Each screen shows a grid of one user's photos and reads the user's photo field, a JSON string
 * array, in three places: to build the grid, to rebuild it after a deletion, and to build the list
 * passed to the picture viewer on a click. After a deletion the user field is replaced, so later
 * clicks use the updated list.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.adapter.PhotoAdapter;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.net.RestApi;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.NetImageTools;
import com.solnelix.android.utils.UIHelper;

import java.util.List;

/**
 * Grid of one user's photos, taken from the serializable "data" argument. Deleting a photo of
 * one's own album asks for confirmation, then shows the photo list from the user the server returns.
 */
public class FragmentPhotos extends BaseFragment {
	private PhotoAdapter adapter;
	/**
	 * Starts as the argument's user and is replaced by the server's user after a deletion; the
	 * delete guard and the click handler both read it.
	 */
	private User user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The arguments must hold a User under "data", or the null checks below throw.
		user = (User) getArguments().getSerializable("data");
		String[] photos = null;
		// A null or empty photo field leaves photos null for the adapter. Otherwise every stored
		// entry is turned into a display URL.
		if (user.getPhoto() != null && !user.getPhoto().equals("")) {
			List<String> datas = JSON.parseArray(user.getPhoto(), String.class);
			photos = new String[datas.size()];
			for (int i = 0; i < datas.size(); i++) {
				photos[i] = NetImageTools.getRealUrl(datas.get(i));
			}
		}
		View v = inflater.inflate(R.layout.fragment_photo, container, false);
		GridView gridView = (GridView) v.findViewById(R.id.panel);
		adapter = new PhotoAdapter(getActivity(), photos);
		adapter.setOnDeletePhoto(new PhotoAdapter.OnDeletePhoto() {

			@Override
			public void onClickDelete(final String path) {
				// Only the album's owner deletes its photos.
				if (!user.getId().equals(Config.getAppConfig(getActivity()).getUserId())) {
					return;
				}
				AlertDialog alertDialog = new AlertDialog.Builder(
						new ContextThemeWrapper(getActivity(),
								R.style.AlertDialogCustom))
						.setMessage(
								getResources().getString(R.string.deleteCoPhoto))
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Strip the host prefixes so only the stored photo key is sent
										String url = path.replace(
												RestApi.getHostAndAction(getActivity()), "").replace(
												"http://cdn.example/",
												"");
										AppService.getInstance(getActivity())
												.deletePhoto(
														user.getId(),
														url,
														new ServiceFinished<UserResult>() {
															@Override
															public void onSuccess(
																	UserResult result) {
																super.onSuccess(result);
																// The returned user replaces both this field and the
																// configured user. Because of the owner check, only
																// the logged-in user's own record reaches this step.
																user = result
																		.getResults();
																Config.getAppConfig(
																		getActivity())
																		.setUser(user);
																String[] photos = null;
																if (user.getPhoto() != null && !user.getPhoto().equals("")) {
																	List<String> datas = JSON
																			.parseArray(
																					user.getPhoto(),
																					String.class);
																	photos = new String[datas
																			.size()];
																	for (int i = 0; i < datas
																			.size(); i++) {
																		photos[i] = NetImageTools
																				.getRealUrl(datas
																						.get(i));
																	}
																}
																// The grid source is rebuilt the same way as at
																// creation, so an empty photo field now leaves the
																// adapter with null.
																adapter.setSrc(photos);
																adapter.notifyDataSetChanged();
															}
														});

									}
								})
						.setNegativeButton(R.string.cancle,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
				alertDialog.show();
			}
		});
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The viewer list is rebuilt from the current user. Each stored entry gets a fixed
				// query suffix before getRealUrl, and position is used directly as the start
				// index. An empty photo field makes the click do nothing.
				if (user.getPhoto() != null && !user.getPhoto().equals("")) {
					List<String> datas = JSON.parseArray(user.getPhoto(),
							String.class);
					String[] photos = new String[datas.size()];
					for (int i = 0; i < datas.size(); i++) {
						photos[i] = NetImageTools.getRealUrl(datas.get(i)+"?imageView2/1/q/50");
					}
					UIHelper.toPictureShow(getActivity(),
							photos, position);
				}
			}
		});
		return v;
	}
}
