/*
 * Edit form for a search criteria. onCreate loads an existing criteria when the arguments carry
 * searchCriteriaId. onCreateView then wires the buttons and reads the value arrays, and if a
 * criteria was loaded, populateFields maps its stored values back to button labels and dialog
 * indexes. The picker dialogs and the category picker only change the fragment's fields and button
 * text; nothing reaches the criteria until getCriteria calls buildCriteria, which writes the whole
 * form into the same object and returns it. buildCriteria needs onCreateView to have run, since it
 * reads the views and updateFrequencyValues.
 */
package com.valneno.android.app.advertentiechecker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.valneno.android.app.advertentiechecker.db.AdRepository;
import com.valneno.android.app.advertentiechecker.model.Category;
import com.valneno.android.app.advertentiechecker.model.CategoryGroup;
import com.valneno.android.app.advertentiechecker.model.ProductCategory;
import com.valneno.android.app.advertentiechecker.model.SearchCriteria;
import com.valneno.android.app.advertentiechecker.util.CategoryConfig;
import com.valneno.android.app.advertentiechecker.util.SearchDefaults;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class SearchCriteriaFragment extends Fragment {
	/**
	 * -1 leaves no choice checked when the single-choice dialog opens; populateFields sets the
	 * index of the stored value.
	 */
	private Integer distanceIndex = -1;
	private Integer maxPriceIndex = -1;
	private Integer minPriceIndex = -1;
	private String categoryId = "";
	private String distanceValue = "0";
	/**
	 * buildCriteria falls back to this same value for an unusable max price; 0 plays the same role
	 * for distance and min price.
	 */
	private String maxPriceValue = "99999999";
	private String minPriceValue = "0";
	/**
	 * Filled in onCreateView. Each value array runs parallel to its names array, in the same order
	 * and length, so one index picks both a label and a value.
	 */
	private String[] distanceValues = null;
	private String[] maxPriceValues = null;
	private String[] minPriceValues = null;
	private int updateFrequencyIndex = SearchDefaults.DEFAULT_UPDATE_FREQUENCY_INDEX;
	/**
	 * Only used by populateFields to find updateFrequencyIndex; the saved frequency is read from
	 * updateFrequencyValues by index.
	 */
	private Integer updateFrequency = SearchDefaults.DEFAULT_UPDATE_FREQUENCY;
	private int[] updateFrequencyValues = null;
	private SearchCriteria criteria = null;

	private Activity activity = null;
	private Button categoryButton = null;
	private Button distanceButton = null;
	private Button maxPriceButton = null;
	private Button minPriceButton = null;
	private Button updateFrequencyButton = null;
	private CheckBox searchOnTitleBox = null;
	private EditText containsInput = null;
	private EditText zipCodeInput = null;

	private void showMinPriceDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.minPriceText);
		builder.setSingleChoiceItems(R.array.minPriceNames, minPriceIndex,
		        new DialogInterface.OnClickListener() {

		            @Override
		            public void onClick( DialogInterface dialog, int which ) {
						String[] userChoice = getResources().getStringArray(R.array.minPriceNames);

						// which indexes both minPriceNames and minPriceValues. The dialog
						// preselects minPriceIndex, which only populateFields sets.
						minPriceValue = minPriceValues[which];
						minPriceButton.setText(userChoice[which]);
						dialog.dismiss();
		            }
		        });
		
	 
	   builder.create().show();
	 }

	private void showUpdateFrequencyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    builder.setTitle(R.string.updateFrequencyTitle);
	    builder.setSingleChoiceItems(R.array.updateFrequencyNames, updateFrequencyIndex,
	            new DialogInterface.OnClickListener() {

	                @Override
	                public void onClick( DialogInterface dialog, int which ) {
						String[] userChoice = getResources().getStringArray(R.array.updateFrequencyNames);

						// The index, not the value, is kept here; buildCriteria looks up the
						// frequency value from it.
						updateFrequencyIndex = which;
						updateFrequencyButton.setText(userChoice[which]);
						dialog.dismiss();
	                }
	            });
	    
	 
	   builder.create().show();
	 }

	/**
	 * Returns 0 for anything Integer.parseInt rejects, including null, "" and numbers beyond int
	 * range. For example, "25" gives 25, while "abc" and "99999999999" give 0.
	 */
	private int parseIntOrZero( String v ) {
	    int i = 0;

	    try {
	        i = Integer.parseInt(v);
	    } catch ( NumberFormatException e ) {
	        // not a number, keep 0
	    }

	    return i;
	}

	private SearchCriteria buildCriteria() {

	    // Reusing the loaded criteria keeps its id, name and notify flag, so saving an edited
	    // criteria updates it instead of inserting a new one.
	    if ( criteria == null ) {
	        criteria = new SearchCriteria();
	    }

	    criteria.setCategoryId(categoryId);

	    if ( containsInput != null && containsInput.getText() != null ) {
	        criteria.setContains(containsInput.getText().toString().trim());
	    } else {
	        criteria.setContains("");
	    }

	    // A value must be nonempty and digits only, or the default is used: "-5" or "" gives 0
	    // here. A long digit string passes the check, but parseIntOrZero still turns it into 0.
	    criteria.setDistance(!TextUtils.isEmpty(distanceValue) && TextUtils.isDigitsOnly(distanceValue) ? parseIntOrZero(distanceValue) : 0);
	    criteria.setSearchOnTitleAndDescription(searchOnTitleBox.isChecked());
	    // An unusable max price becomes 99999999, the same as the field's initial value.
	    criteria.setMaxPrice(!TextUtils.isEmpty(maxPriceValue) && TextUtils.isDigitsOnly(maxPriceValue) ? parseIntOrZero(maxPriceValue) : 99999999);
	    criteria.setMinPrice(!TextUtils.isEmpty(minPriceValue) && TextUtils.isDigitsOnly(minPriceValue) ? parseIntOrZero(minPriceValue) : 0);
	    // updateFrequencyIndex must lie within updateFrequencyValues. It starts at the
	    // SearchDefaults index and is changed only by populateFields and the frequency dialog.
	    criteria.setUpdateFrequency(updateFrequencyValues[updateFrequencyIndex]);

	    // Unlike the contains text, the zip code is stored untrimmed.
	    criteria.setZipCode((zipCodeInput == null || zipCodeInput.getText() == null) ? "" : zipCodeInput.getText().toString());

	    return criteria;
	}

	private void populateFields() {
	    categoryId = criteria.getCategoryId();
	    // The numbers are turned back into strings so they can be compared with the string value
	    // arrays.
	    distanceValue = String.valueOf(criteria.getDistance());
	    maxPriceValue = String.valueOf(criteria.getMaxPrice());
	    minPriceValue = String.valueOf(criteria.getMinPrice());
	    updateFrequency = criteria.getUpdateFrequency();
		
		String[] distanceNames = getResources().getStringArray(R.array.distanceNames);
		String[] maxPriceNames = getResources().getStringArray(R.array.maxPriceNames);
		String[] minPriceNames = getResources().getStringArray(R.array.minPriceNames);
		String[] updateFrequencyNames = getResources().getStringArray(R.array.updateFrequencyNames);

	    // The string id is parsed for the name lookup; a null name leaves the button text as it
	    // is.
	    if ( categoryId != null && categoryId.length() > 0 ) {
	        String name = CategoryConfig.getInstance(getContext()).getNameById(parseIntOrZero(categoryId));

	        if ( name != null ) {
	            categoryButton.setText(name);
	        }

	    }

	    // Takes the first value equal to the stored one: a stored distance of 10 matches an entry
	    // "10" and shows the name at that index. With no match, the button keeps its layout text
	    // and distanceIndex keeps its earlier value.
	    for ( int i = 0; i < distanceValues.length; i++ ) {
	        if ( distanceValues[i].equals(distanceValue) ) {
	            distanceButton.setText(distanceNames[i]);
	            distanceIndex = i;
	            break;
	        }

	    }
		
		for (int i=0; i < maxPriceValues.length; i++) {
			if (maxPriceValues[i].equals(maxPriceValue)) {
				maxPriceButton.setText(maxPriceNames[i]);
				maxPriceIndex = i;
				break;
			}	
		}
		   
		for (int i=0; i < minPriceValues.length; i++) {
			if (minPriceValues[i].equals(minPriceValue)) {
				minPriceButton.setText(minPriceNames[i]);
				minPriceIndex = i;
				break;
			}	
		}
		  
		for (int i=0; i < updateFrequencyValues.length; i++) {
			// Frequencies come from an int array, so they are compared as ints rather than
			// strings.
			if (updateFrequencyValues[i] == updateFrequency.intValue()) {
				updateFrequencyButton.setText(updateFrequencyNames[i]);
				updateFrequencyIndex = i;
				break;
			}
		}
				
		searchOnTitleBox.setChecked(criteria.isSearchOnTitleAndDescription());
		containsInput.setText(criteria.getContains());
		zipCodeInput.setText(criteria.getZipCode());
	}

	private boolean showCategoryInfo() {
		// Returning false when no category is chosen leaves the long press unconsumed.
		if (categoryId == null || categoryId.equals("")) {
			return false;
		}

        CharSequence category = null;
        CategoryConfig categoryConfig = CategoryConfig.getInstance(getContext());
        // For a subcategory id the toast reads "group name | button text"; otherwise it shows only
        // the button text.
        Category group = categoryConfig.findGroupForSubcategory(parseIntOrZero(categoryId));

        if ( group != null ) {
            category = group.getName() + " | " + categoryButton.getText();
        } else {
            category = categoryButton.getText();
        }

        Toast.makeText(getActivity(), category, Toast.LENGTH_SHORT).show();
        return true;
	}

	private void openCategoryPicker() {
        Intent intent = new Intent(getActivity(), MainCategoryListActivity.class);
        // Request code 1 is the case onActivityResult handles.
        startActivityForResult(intent, 1);
    }

    private void showDistanceDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.distanceText);
        builder.setSingleChoiceItems(R.array.distanceNames, distanceIndex,
                new DialogInterface.OnClickListener() {

                    @Override
					public void onClick( DialogInterface dialog, int which ) {
						String[] userChoice = getResources().getStringArray(R.array.distanceNames);

						distanceValue = distanceValues[which];
						distanceButton.setText(userChoice[which]);

						dialog.dismiss();
                    }
                });


        builder.create().show();
    }
	
	private void showMaxPriceDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.maxPriceText);
		builder.setSingleChoiceItems(R.array.maxPriceNames, maxPriceIndex,
		        new DialogInterface.OnClickListener() {

					@Override
		            public void onClick( DialogInterface dialog, int which ) {
						String[] userChoice = getResources().getStringArray(R.array.maxPriceNames);

						maxPriceValue = maxPriceValues[which];
						maxPriceButton.setText(userChoice[which]);

						dialog.dismiss();
		            }
		        });
		
	 
	   builder.create().show();
	  }
	
	public void setNotify( Boolean notify ) {
		
		// With no criteria loaded or built yet, the flag is dropped.
		if (criteria != null) criteria.setNotify(notify);
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
	    // A cancelled picker leaves the current category untouched.
	    if ( resultCode != Activity.RESULT_OK ) {
	        return;
	    }

	    Category category = null;

	    switch ( requestCode ) {
	        case 1:
	            // categoryType selects the extra that holds the choice: "categoryTypeCat" reads a
	            // CategoryGroup from "category", and "categoryTypeSub" reads a ProductCategory
	            // from "subCategory". Any other type changes nothing.
	            String type = data.getStringExtra("categoryType");

	            if ( type.equals("categoryTypeCat") ) {
	                category = (CategoryGroup) data.getSerializableExtra("category");
	            } else if ( type.equals("categoryTypeSub") ) {
	                category = (ProductCategory) data.getSerializableExtra("subCategory");
	            } else {
	                return;
	            }

	            // Only the id is kept, as a string; buildCriteria copies it into the criteria
	            // later.
	            categoryId = String.valueOf(category.getId());
	            categoryButton.setText(category.getName());
	            break;
	    }

	}

	@Override
	public void onAttach( Context context ) {
	    super.onAttach(context);
	    // The host context is cast to Activity, which is used for the dialogs and, in onCreate,
	    // for setting the title.
	    activity = (Activity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AdRepository store = AdRepository.getInstance(getContext());
		
		if (getArguments() != null) {
			// Without arguments, or without searchCriteriaId, criteria stays null and the form
			// starts with default values.
			if (!getArguments().containsKey("searchCriteriaId")) {
				return;
			}

			criteria = store.getSearchCriteria(getArguments().getInt("searchCriteriaId", -1));

			// When the store returns no criteria for the id, the form likewise starts with
			// defaults.
			if (criteria == null) {
				return;
			}
			
			CollapsingToolbarLayout appBarLayout = activity.findViewById(R.id.toolbar_layout);
			
			// Prefers the collapsing toolbar when the host layout has one; otherwise sets the
			// activity title.
			if (appBarLayout != null) {
				appBarLayout.setTitle(criteria.getName());
			} else {
				activity.setTitle(criteria.getName());
			}
			
		}
	}

	@Override
	public View onCreateView( @NonNull LayoutInflater inflater,
	                          ViewGroup container,
	                          Bundle savedInstanceState ) {
	    View rootView = inflater.inflate(R.layout.searchcriteria_detail, container, false);

		categoryButton = rootView.findViewById(R.id.category);

		categoryButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                openCategoryPicker();
            }
        });

		categoryButton.setOnLongClickListener( new View.OnLongClickListener() {
            @Override
            public boolean onLongClick( View v ) {
                return showCategoryInfo();
            }
        });

		distanceButton = rootView.findViewById(R.id.distance);

		distanceButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                showDistanceDialog();
            }
        });

		maxPriceButton = rootView.findViewById(R.id.maxPrice);

		maxPriceButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                showMaxPriceDialog();
            }
        });

		minPriceButton = rootView.findViewById(R.id.minPrice);

		minPriceButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                showMinPriceDialog();
            }
        });

		searchOnTitleBox = rootView.findViewById(R.id.searchOnTitleAndDescription);
		containsInput = rootView.findViewById(R.id.contains);
		zipCodeInput = rootView.findViewById(R.id.zipCode);

		updateFrequencyButton = rootView.findViewById(R.id.updateFrequency);

		updateFrequencyButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                showUpdateFrequencyDialog();
            }
        });

		// Read before populateFields, which indexes into them, and before any dialog can be
		// opened.
		distanceValues = getResources().getStringArray(R.array.distanceValues);
		maxPriceValues = getResources().getStringArray(R.array.maxPriceValues);
		minPriceValues = getResources().getStringArray(R.array.minPriceValues);
		updateFrequencyValues = getResources().getIntArray(R.array.updateFrequencyValues);

		// Only onCreate sets criteria, and only for an existing entry, so a new form keeps its
		// defaults.
		if (criteria != null) {
			populateFields();
		}
		
	    return rootView;
	}

	public SearchCriteria getCriteria() {
		// Each call rewrites the same criteria object from the current form, so every caller gets
		// that shared object.
		return buildCriteria();
	}


}
