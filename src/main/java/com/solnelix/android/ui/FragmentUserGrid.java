/*
 * Shows a grid of users that the app service fetches page by page, using a FilterUser restored
 * from saved state or read from the fragment arguments. onCreateView builds the grid, sets the
 * column count and registers pull-to-refresh and a paging listener. requestData starts over from
 * page 1 with a new adapter, and the paging callbacks append later pages to the current adapter.
 * The fields page, hasMore, paging and adapter are shared by all request callbacks, and filterUser
 * and user must be set before any request is made.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.adapter.UserGridAdapter;
import com.solnelix.android.entity.FilterUser;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResultList;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.DensityUtil;
import com.paging.gridview.PagingGridView;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher;

/**
 * The hosting activity must be a Base, because onCreateView casts to it to get the pull-to-refresh
 * attacher.
 */
public class FragmentUserGrid extends TuduFragment {

	/**
	 * These are the possible orderBy values; onCreateView replaces the TYPE_NEW_JOIN default with
	 * the "orderBy" argument.
	 */
	public static final String TYPE_ACTIVE = "active";
	public static final String TYPE_CHARM = "charm";
	public static final String TYPE_RICH = "rich";
	public static final String TYPE_POPULAR = "popular";
	public static final String TYPE_NEW_JOIN = "join";
	public static final String TYPE_NEW_LOGIN = "login";
	public static final String TYPE_NAR = "nar";
	public static final String TYPE_ISVIP = "isVip";

	private PullToRefreshAttacher mPullToRefreshAttacher;
    private PagingGridView gridView;
    private FilterUser filterUser;
    private boolean paging;
    private User user;
    private AppService service =AppService.getInstance(getActivity());
    /**
     * Number of the next page to request; each request passes page++, so after requestData sends
     * page 1 this field holds 2.
     */
    private int page = 1;
    private boolean hasMore = true;
    private UserGridAdapter adapter;
    public String orderBy = TYPE_NEW_JOIN;
    

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
        // The same "data" key the arguments use, so onCreateView reads both sources the same way.
        outState.putSerializable("data", this.filterUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	// Saved state comes first, so a filter that was changed since creation survives
    	// recreation.
    	if (savedInstanceState != null) {
    		filterUser = (FilterUser) savedInstanceState
                    .getSerializable("data");
        } else {
        	filterUser = (FilterUser) getArguments().getSerializable("data");
        }

        // The sort order is always read from the arguments, even when the view is restored.
        orderBy = getArguments().getString("orderBy");
        
        View viewRoot = inflater.inflate(R.layout.fragment_user_grid, container, false);

        gridView = (PagingGridView) viewRoot.findViewById(R.id.list);
        
        // One column per 100dp of screen width, at least three
        int screenWidth  = getResources().getDisplayMetrics().widthPixels;
        // The division is an integer division; if 100dp converts to 300px, a 1080px-wide screen
        // gives 1080/300 = 3 columns.
        int columns = screenWidth/DensityUtil.dip2px(getActivity(), 100);
        
        if (columns < 3){
        	columns = 3;
        }
        		
        gridView.setNumColumns(columns);
        
        adapter = new UserGridAdapter(getActivity());
        adapter.setSimpleOnItemClickListener(gridView);
        gridView.setAdapter(adapter);
        // The user's lang and lat are copied into the filter on every request, so user must be set
        // before the first call to requestData.
        user = Config.getAppConfig(getActivity()).getUser();
        mPullToRefreshAttacher = ((Base)getActivity()).getPullToRefreshAttacher();
        // A pull-to-refresh gesture reloads from page 1 through requestData.
        mPullToRefreshAttacher.addRefreshableView(gridView,
				new uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.OnRefreshListener() {
					@Override
					public void onRefreshStarted(View view) {
						requestData(orderBy);						
					}
				});	
				
        // Loads the first page right away; later pages arrive only through the paging listener.
        requestData(orderBy);
        
            // Telling the grid that more items exist lets scrolling to the end call
            // onLoadMoreItems.
            gridView.setHasMoreItems(true);
            gridView.setPagingableListener(new PagingGridView.Pagingable() {
                @Override
                public void onLoadMoreItems() {
                	
                	// paging is set before the request and cleared when it finishes, failed or not,
                	// so a second scroll event cannot start a duplicate fetch while one is pending.
                	// Once an empty page has arrived, hasMore stays false until requestData resets it.
                	if (!hasMore || paging)
                		return;
                	
                    paging = true;
                    // The filter object is shared by all requests, so orderBy and the location are
                    // copied into it again before each fetch.
                    filterUser.setOrderBy(orderBy);
                    filterUser.setLang(user.getLang());
                    filterUser.setLat(user.getLat());
                    service.getFilterUsers(filterUser,page++,new ServiceFinished(getActivity(),false){
                    	
                    	@Override
						public void onSuccess(Object object) {
    						super.onSuccess(object);
    						UserResultList data = (UserResultList) object;
    						
    						// An empty page marks the end of the list; a non-empty page keeps
    						// loading enabled.
    						if(data.getResults().size()>0){
    							adapter.addList(data);
    							adapter.notifyDataSetChanged();
    							hasMore = true;
    						} else {
    							hasMore = false;
    						}
    						paging = false;
    						// Passes hasMore to the grid so it knows whether to keep offering
    						// further loads.
    						gridView.onFinishLoading(hasMore, null);  
    					}
    					
    					@Override
    					public void onFailed(Result result) {
    						super.onFailed(result);
    						// The page did not arrive, so the next request asks for it again.
    						page--;
    					}

    					@Override
    					public void onFinished() {
    						super.onFinished();
    						// A failed request ends here too, so the next scroll can ask again.
    						paging = false;
    						gridView.setIsLoading(false);
    						mPullToRefreshAttacher.setRefreshComplete();							
    					}
                    });                    
                }

              
				@Override
				public void continueLoadMoreItems() {
					 // Sends the same request as onLoadMoreItems, but it does not check or set the
					 // hasMore and paging flags.
					 filterUser.setOrderBy(orderBy);
					 filterUser.setLang(user.getLang());
					 filterUser.setLat(user.getLat());
					 service.getFilterUsers(filterUser,page++,new ServiceFinished(getActivity(),false){
	                    	
	                    	@Override
							public void onSuccess(Object object) {
	    						super.onSuccess(object);
	    						UserResultList data = (UserResultList) object;
	    						
	    						if(data.getResults().size()>0){
	    							adapter.addList(data);
	    							adapter.notifyDataSetChanged();
	    							hasMore = true;
	    						} else {
	    							hasMore = false;
	    						}
	    						paging = false;
	    						gridView.onFinishLoading(hasMore, null);  
	    					}
	    					
	    					@Override
	    					public void onFailed(Result result) {
	    						super.onFailed(result);
	    						// Puts the page counter back so the missed page is requested
	    						// again.
	    						page--;
	    					}

	    					@Override
	    					public void onFinished() {
	    						super.onFinished();
	    						gridView.setIsLoading(false);
	    						mPullToRefreshAttacher.setRefreshComplete();							
	    					}
	                    });    
				}
            });
                    
        
        return viewRoot;
    }
    
	/**
	 * Starts the list over with the given sort order: it drops all loaded users, resets the
	 * counters and flags, and fetches page 1.
	 */
	public void requestData(String orderBy) {
	
		// A fresh adapter drops every user loaded before the refresh.
		adapter = new UserGridAdapter(getActivity());
        gridView.setAdapter(adapter);
        gridView.setIsLoading(true);
        gridView.setHasMoreItems(true);
        page = 1;
        hasMore = true;
        paging = false;
        filterUser.setOrderBy(orderBy);
        filterUser.setLang(user.getLang());
        filterUser.setLat(user.getLat());
        // Sends page 1 and leaves page at 2 for the first load-more request.
        service.getFilterUsers(filterUser,page++,new ServiceFinished(getActivity(),false){
            	
            	@Override
				public void onSuccess(Object object) {
					super.onSuccess(object);
					UserResultList data = (UserResultList) object;
					
					if(data.getResults().size()>0){
						adapter.addList(data);
						adapter.notifyDataSetChanged();
						hasMore = true;
					} else {
						hasMore = false;
					}
					paging = false;
					// On success the loading state is cleared here; this callback chain has no
					// onFailed override.
					gridView.setIsLoading(false);
					gridView.onFinishLoading(hasMore, null);  
				}
				
				@Override
				public void onFinished() {
					super.onFinished();
					// Checked for null because the attacher is assigned only in onCreateView.
					if(mPullToRefreshAttacher !=null)
						mPullToRefreshAttacher.setRefreshComplete();							
				}
            });  
	}
}
