/*
 * Shows a paged list of the users returned by AppService.getAttentions for the User passed in the
 * "data" argument. onCreateView wires the ListView and UserAdapter, reads the user and calls
 * requestData. requestData resets the adapter and pager so the pager requests pages again from its
 * start.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solnelix.android.R;
import com.solnelix.android.adapter.UserAdapter;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResultList;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.ListViewPager;
import com.solnelix.android.utils.Utility;

public class FragmentFollow extends BaseFragment{
	private UserAdapter adapter;
    private ListView listView;
    private ListViewPager pager;
    /**
     * Obtained once, when the fragment object is constructed, before onCreateView runs.
     */
    private AppService service = AppService.getInstance(getActivity());
    private User user;

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	setUserVisibleHint(true);
    }

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(
                R.layout.fragment_fans_follow, container, false);
        listView = (ListView) v.findViewById(R.id.list);
        adapter = new UserAdapter(getActivity());
	    adapter.setSimpleOnItemClickListener(listView);
	    // Requires arguments holding a Serializable User under "data". Its id is the only value
	    // sent with each page request.
	    user = (User) getArguments().getSerializable("data");
        requestData();
        return v;
	}
	

	/**
	 * Reload entry point: clearing the adapter and removing the previous pager's footer keeps old
	 * rows and an extra footer out of the new list.
	 */
	public void requestData() {
		adapter.clear();
        if (pager != null) {
            pager.removeFootView();
        }
        pager = new ListViewPager(getActivity(), listView,
                     new ListViewPager.PagerService() {

            @Override
            public void getNext(int page,final ListViewPager.OnServiceFinished finished) {
                // On success the page is appended and the adapter is notified.
                // finished.onFinished() lets the pager know it may load the next page, and the
                // list is resized from its children.
                service.getAttentions(user.getId(), page,
                        new ServiceFinished<UserResultList>(
                        		getActivity(),false) {
                            @Override
                            public void onSuccess(UserResultList object) {
                                super.onSuccess(object);
                                adapter.addList(object);
                                adapter.notifyDataSetChanged();
                                finished.onFinished();
                                Utility.setListViewHeightBasedOnChildren(listView);
                            }
                        });
            }
        });
        listView.setAdapter(adapter);
	}
}
