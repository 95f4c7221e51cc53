/*
 * Builds the discover screen: a fixed set of text entries that each start their own activity, plus
 * a filter entry that shows and changes the stored gender filter mode. All wiring happens once in
 * onCreateView. It inflates the layout, looks up every entry and attaches a click listener that
 * starts the matching activity. It also reads the stored filter mode to label the filter entry.
 * Choosing a new mode in the dialog saves it through the app Config, relabels the entry, finishes
 * the host activity and starts a main activity afresh. onViewCreated then sets the host's action
 * bar to standard navigation mode, so the host must be a BaseMain.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnelix.android.AppContext;
import com.solnelix.android.R;
import com.solnelix.android.entity.Config;
import com.solnelix.android.entity.ConfigData;
import com.selrelio.locus.SetPasswordActivity;

public class FragmentDiscover extends BaseFragment {

    /**
     * Each entry is a TextView from fragment_discover, and the field names don't always match the
     * activity opened. For example, location starts GamesActivity, apps starts ChatActivity and
     * help starts LikeUsersActivity.
     */
    private TextView read, help, ogle, location,
	    likeUnread, filterMode, apps, whoyoulike, user,
	    images, gifts,xiehou,point, lock,qianbao;
    private View search;
    /**
     * Passed to LikeUsersActivity under the "data" extra when the help entry is tapped.
     */
    private int likeUnreadCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_discover, container, false);
        read = (TextView) v.findViewById(R.id.read);
        help = (TextView) v.findViewById(R.id.help);
        ogle = (TextView) v.findViewById(R.id.ogle);
        location = (TextView) v.findViewById(R.id.location);
        likeUnread = (TextView) v.findViewById(R.id.unread);
        filterMode = (TextView) v.findViewById(R.id.filter);
        apps = (TextView) v.findViewById(R.id.apps);
        // The apps label comes from index 3 of planets_array and replaces the layout's text. The
        // array needs at least four items, or this throws ArrayIndexOutOfBoundsException.
        apps.setText(getResources().getStringArray(R.array.planets_array)[3]);
        whoyoulike = (TextView) v.findViewById(R.id.whoyoulike);
        user = (TextView) v.findViewById(R.id.user);
        images = (TextView) v.findViewById(R.id.images);
        gifts = (TextView) v.findViewById(R.id.gift);
        search = v.findViewById(R.id.search);
        xiehou=(TextView) v.findViewById(R.id.xiehou);
        point=(TextView) v.findViewById(R.id.signin);
        lock = (TextView) v.findViewById(R.id.lock);
        qianbao = (TextView)v.findViewById(R.id.qianbao);
        
        // The wallet entry is hidden only when the MONEY_SWITH config exists and its value is
        // exactly "false". A missing config, a null value or any other text leaves it visible. The
        // click listener below is attached in every case.
        Config c = ConfigData.getConfigByKey("MONEY_SWITH",getActivity());
        if(c != null && "false".equals(c.getValue())) qianbao.setVisibility(View.GONE);
        qianbao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(),
			    		WalletActivity.class));
			}
		});
        point.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
			    		PointsActivity.class));
			}
		});
        xiehou.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
			    		EncounterActivity.class));
				
			}
		});
        search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
			    		SearchActivity.class));
				
			}
		});
        user.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
			    		IActivity.class));
			}
		});
        lock.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View view) {
        		startActivity(new Intent(getActivity(),
        				SetPasswordActivity.class));
        	}
        });
        images.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
			    		Images.class));
				
			}
		});
        gifts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
			    		GiftsRecordActivity.class));
				
			}
		});
        help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getActivity(), LikeUsersActivity.class);
				intent.putExtra("data",likeUnreadCount);
				startActivity(intent);
				
			}
		});
        whoyoulike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), WhoYouLikeActivity.class);
				startActivity(intent);
			}
		});
        location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				

                Intent intent = new Intent(getActivity(), GamesActivity.class);
                startActivity(intent);
				
			}
		});
        apps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
			    		ChatActivity.class));
				
			}
		});
        ogle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
				OgleActivity.class));
				
			}
		});
        
        read.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
				ReadActivity.class));
				
			}
		});
        
        // The label is built from the stored mode: "ALL", "BOY" and "GIRL" map to the show-both,
        // show-guys and show-girls strings. Any other value leaves curString null, and that null
        // is passed into the filter_setting format.
        String cur = com.solnelix.android.Config.getAppConfig(getActivity()).loadFilterMode(); 
	    String curString = null;
		
	    if ("ALL".equals(cur)) {
	    	curString = getActivity().getResources().getString(R.string.landing_showBoth);
	    } else if ("BOY".equals(cur)) {
	    	curString = getActivity().getResources().getString(R.string.landing_showGuys);
	    } else if ("GIRL".equals(cur)) {
	    	curString = getActivity().getResources().getString(R.string.landing_showGirls);
	    }
	    
	    filterMode.setText(
      		  getActivity().getResources().getString(R.string.filter_setting,
      				  curString));
	    
	    
        filterMode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The mode is read again on every tap, so the preselected row follows the latest
				// saved value. An unknown value preselects row 0.
				String mode = com.solnelix.android.Config.getAppConfig(getActivity())
					    .loadFilterMode();
				int index = 0;
			    if ("ALL".equals(mode)) {
			    	index = 0;
			    } else if ("BOY".equals(mode)) {
			    	index = 1;
			    } else if ("GIRL".equals(mode)) {
			    	index = 2;
			    }
			    
			    // The row order must match the index mapping above and the which cases below: 0 is
			    // ALL, 1 is BOY and 2 is GIRL.
			    final String[] modes = {
			    		getActivity().getResources()
						.getString(R.string.landing_showBoth),
			    		getActivity().getResources()
				    	.getString(R.string.landing_showGuys),
				    	getActivity().getResources()
				    	.getString(R.string.landing_showGirls)
			    };
			    
				// The dialog is themed through a ContextThemeWrapper with AlertDialogCustom.
				// Cancelling only dismisses it. The positive button labelled cancle has a null
				// listener, so it closes the dialog without changing the mode.
				AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(
						getActivity(), R.style.AlertDialogCustom))
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								
								dialog.dismiss();
								
							}
						}) 
					    .setSingleChoiceItems(modes, index, new DialogInterface.OnClickListener() {
					          public void onClick(DialogInterface dialog, int which) {
					        	  // Each case saves the mode before relabelling the entry, so the
					        	  // stored value is already updated when the main screen restarts
					        	  // below. For example, tapping row 1 stores "BOY" and shows
					        	  // filter_setting formatted with landing_showGuys.
					        	  switch (which) {
					        	  case 0:
					        		  com.solnelix.android.Config.getAppConfig(getActivity())
							    			.setFilterMode("ALL");
					        		  filterMode.setText(
					        				  getActivity().getResources().getString(R.string.filter_setting,
					        						  getActivity().getResources()
					        						  .getString(R.string.landing_showBoth)));
					        		  break;
					        	  case 1:
					        		  com.solnelix.android.Config.getAppConfig(getActivity())
							    			.setFilterMode("BOY");
					        		  filterMode.setText(
					        				  getActivity().getResources().getString(R.string.filter_setting,
					        						  getActivity().getResources()
					        						  .getString(R.string.landing_showGuys)));
					        		  break;
					        	  case 2:
					        		  com.solnelix.android.Config.getAppConfig(getActivity())
							    			.setFilterMode("GIRL");
					        		  filterMode.setText(
					        				  getActivity().getResources().getString(R.string.filter_setting,
					        				  getActivity().getResources()
					        				  .getString(R.string.nearby_friend_location_findmm)));
					        		  break;
					        	  }
					        	  dialog.dismiss();
					        	  // Restart the main screen so the new filter takes effect
					        	  Intent intent = null;
					    		    // AppContext.afterCheck() decides which main activity is
					    		    // restarted: MainInfoListActivity when it returns true,
					    		    // MainDrawerAppStrore otherwise.
					    		    if(AppContext.afterCheck()){
					    		    	intent = new Intent(getActivity(), MainInfoListActivity.class);
					    		    }
					    		    else{
					    		    	intent = new Intent(getActivity(), MainDrawerAppStrore.class);
					    		    }
							        // With FLAG_ACTIVITY_CLEAR_TOP, activities above an existing
							        // instance of the target in the task are cleared. The host is
							        // also finished, so it is not left behind the restarted main
							        // activity.
							        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							        getActivity().finish();
							        startActivity(intent);
							        
					          }
					    })
						.setPositiveButton(R.string.cancle, null).create();
					alertDialog.show();
				
			}
		});
        

        return v;
    }

    @Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The cast requires the host activity to be a BaseMain; any other host throws
		// ClassCastException here. Standard mode clears any list or tab navigation mode on the
		// host's action bar.
		BaseMain m=(BaseMain) getActivity();
		m.getSupportActionBar().setNavigationMode(
                ActionBar.NAVIGATION_MODE_STANDARD);
	}
}
