/*
 * Shows gift records in a paged list that is sorted by time or by price through two radio buttons
 * and can be refreshed by pulling down. The radio group and the pull-to-refresh listener both lead
 * to requestData. requestData locks the radio buttons, resets the adapter and pager, and fetches
 * pages through AppService.getGiftRecords with the current order and stored language. When a
 * request finishes, the buttons are unlocked and the refresh indicator is cleared. That step
 * relies on the attacher set in onViewCreated, and the host must be a Base.
 */
package com.solnelix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.adapter.GiftRecordAdapter;
import com.solnelix.android.entity.Giftuser;
import com.solnelix.android.entity.GiftuserResultList;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.ListViewPager;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher;

public class FragmentGifts extends BaseFragment{
	private GiftRecordAdapter adapter;
    private ListView listView;
    private ListViewPager pager;
    /**
     * Holds ORDER_TIME or OREDER_TOP and is set by the radio listener before requestData runs. It
     * is read on every page request, so all pages of one load share the same order.
     */
    private String order;
    private static final String OREDER_TOP = "price";
    private static final String ORDER_TIME = "time";
    private AppService service = AppService.getInstance(getActivity());
    private RadioGroup radioGroup;
    private PullToRefreshAttacher mPullToRefreshAttacher;

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	setUserVisibleHint(true);
    }

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(
                R.layout.fragment_gifts, container, false);
        listView = (ListView) v.findViewById(R.id.list);
       
        adapter = new GiftRecordAdapter(getActivity());
	    radioGroup = (RadioGroup) v.findViewById(R.id.rp_gift_actionbar);
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A row opens GiftWordsActivity with the gift's content only when the current user
				// id equals the id of getUserByAid() or getUserByBid(). Otherwise the tap does
				// nothing.
				Giftuser gu = (Giftuser) parent.getItemAtPosition(position);
				String userId = Config.getAppConfig(getActivity()).getUserId();
				// Only the sender or the receiver may read the gift message
				if (userId.equals(gu.getUserByAid().getId()) || 
					userId.equals(gu.getUserByBid().getId())) {
					Intent i = new Intent(getActivity(), GiftWordsActivity.class);
					i.putExtra("data", gu.getContent());
					startActivity(i);
				} 
			}
		});
	    
	    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_gift_new:
					order = ORDER_TIME;
					requestData();
					break;
				case R.id.rb_gift_top:
					order = OREDER_TOP;
					requestData();
					break;
				}
			}
		});
	    // Selects time as the default order. When this changes the checked button, the listener
	    // sets order and starts the first load.
	    radioGroup.check(R.id.rb_gift_new);
        return v;
	}
	

	public void requestData() {
		// The radio buttons are made unclickable while a load runs, so the order cannot switch
		// during a request. They become clickable again only in onFinished below.
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			radioGroup.getChildAt(i).setClickable(false);
		}
		adapter.clear();
        if (pager != null) {
            pager.removeFootView();
        }
        pager = new ListViewPager(getActivity(), listView,
                     new ListViewPager.PagerService() {

            @Override
            public void getNext(int page,final ListViewPager.OnServiceFinished finished) {
            	// The language is read from the config for every page, so each page uses the value
            	// stored at the moment it is requested.
            	String lang = Config.getAppConfig(
            			getActivity()).loadLanguage();
                service.getGiftRecords(lang, null, order, page, 
                		new ServiceFinished<GiftuserResultList>(getActivity(), false) {

					@Override
					public void onSuccess(GiftuserResultList object) {
						super.onSuccess(object);
						adapter.addList(object.getResults());
						adapter.notifyDataSetChanged();
						finished.onFinished();
					}

					// Restores the radio buttons and ends the pull-to-refresh animation. It uses
					// mPullToRefreshAttacher, so that field must be set before any request
					// completes.
					@Override
					public void onFinished() {
						super.onFinished();
						for (int i = 0; i < radioGroup.getChildCount(); i++) {
							radioGroup.getChildAt(i).setClickable(true);
						}
						mPullToRefreshAttacher.setRefreshComplete();
					}
                });
            }
        });
        listView.setAdapter(adapter);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The cast requires the host to be a Base, which supplies the PullToRefreshAttacher. The
		// listView is registered with it so that a pull calls requestData with the current order.
		mPullToRefreshAttacher = ((Base) getActivity()).getPullToRefreshAttacher();
		mPullToRefreshAttacher.addRefreshableView(listView,
				new uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.OnRefreshListener() {
		    @Override
		    public void onRefreshStarted(View view) {
		        requestData();
		    }
		});
		// Shows the refresh indicator at once, matching the load already started from
		// onCreateView. onFinished clears it when that load ends.
		mPullToRefreshAttacher.setRefreshing(true);
	}
}
