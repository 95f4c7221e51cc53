/*
 * Lets the user edit a FilterUser search filter passed in under the "data" key and hands the
 * edited filter back as this activity's result. onCreate takes the filter from saved state if
 * there is one, otherwise from the launching intent. It then binds every TextView and fills each
 * from the filter, showing the buxian string where a field is null. Each choose/change method
 * opens one dialog that writes a single field into the shared filterUser, or null for the "unset"
 * choice, and updates the matching TextView in the same step. Choosing a gender also rebuilds the
 * type array that chooseJuese offers and clears any chosen type. Confirming through the action bar
 * button set up in onStart, or through the menu item, returns the filter with RESULT_OK and
 * finishes.
 */
package com.solnelix.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solnelix.android.Lang;
import com.solnelix.android.Language;
import com.solnelix.android.R;
import com.solnelix.android.entity.FilterUser;
import com.solnelix.android.entity.usertype.Education;
import com.solnelix.android.entity.usertype.Income;
import com.solnelix.android.entity.usertype.Industry;
import com.solnelix.android.entity.usertype.MaritalStatus;
import com.solnelix.android.entity.usertype.Purpose;

public class FilterUserActivity extends BaseTudo {

    /**
     * Working copy of the filter that every dialog writes into; it is saved across recreation and
     * returned as the result. onCreate dereferences it at once, so the launching intent must carry
     * a FilterUser under "data".
     */
    private FilterUser filterUser;

    private TextView tvCity;

    private TextView tvLang;

    private TextView tvTag;

    private TextView tvJuese;

    private TextView tvSex;

    /**
     * Choices offered by chooseJuese. Index 0 is always the localized buxian label and maps to a
     * null type; the other entries are the raw values stored into the filter. onCreate and
     * chooseSex rebuild it from the gender: seven entries when gender is null, four when it is "0"
     * or "1".
     */
    private String[] type;

    private TextView tvEducation;

    private TextView tvIncome;

    private TextView tvMaritalStatus;

    private TextView tvPurpose;

    private TextView tvIndustry;

    /**
     * The six range bounds show empty text when unset rather than the buxian label used by the
     * other fields.
     */
    private TextView tvAgeStart;

    private TextView tvAgeEnd;

    private TextView tvHeightStart;

    private TextView tvHeightEnd;

    private TextView tvWeightStart;

    private TextView tvWeightEnd;

    /**
     * Stores the edited filter under the same "data" key that onCreate reads first, so choices
     * already made in dialogs survive recreation instead of reverting to the intent's copy.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("data", filterUser);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_shaixuan);
        // Saved state wins over the intent, because the intent still holds the filter as it was
        // when the activity was first launched.
        if (savedInstanceState != null) {
            filterUser = (FilterUser) savedInstanceState.getSerializable("data");
        } else {
            filterUser = (FilterUser) getIntent().getSerializableExtra("data");
        }

        tvCity = (TextView) findViewById(R.id.city);
        tvJuese = (TextView) findViewById(R.id.juese);
        tvLang = (TextView) findViewById(R.id.lang);
        tvSex = (TextView) findViewById(R.id.sex);
        tvTag = (TextView) findViewById(R.id.tag);

        tvEducation = (TextView) findViewById(R.id.tv_education);
        tvIncome = (TextView) findViewById(R.id.tvIncome);
        tvMaritalStatus = (TextView) findViewById(R.id.tv_mstatus);
        tvPurpose = (TextView) findViewById(R.id.tv_purpose);
        tvIndustry = (TextView) findViewById(R.id.tvIndustry);
        tvAgeStart = (TextView) findViewById(R.id.age_start);
        tvAgeEnd = (TextView) findViewById(R.id.age_end);
        tvHeightStart = (TextView) findViewById(R.id.height_start);
        tvHeightEnd = (TextView) findViewById(R.id.height_end);
        tvWeightStart = (TextView) findViewById(R.id.weight_start);
        tvWeightEnd = (TextView) findViewById(R.id.weight_end);


        // City and tag are free text; null means unfiltered and is displayed as the buxian label.
        tvCity.setText(filterUser.getCity() != null ? filterUser.getCity()
                : getString(R.string.buxian));

        tvTag.setText(filterUser.getTag() != null ? filterUser.getTag()
                : getString(R.string.buxian));

        // The gender sets both the sex label and the type choices. The "0" list is the first three
        // values of the null list and the "1" list is the last three. For example, gender "1"
        // gives {buxian, "T", "P", "H"}, and gender null gives all six values after buxian.
        if (filterUser.getGender() == null) {
            tvSex.setText(R.string.buxian);
            type = new String[7];
            type[0] = getResources().getString(R.string.buxian);
            type[1] = "1";
            type[2] = "0";
            type[3] = "0.5";
            type[4] = "T";
            type[5] = "P";
            type[6] = "H";
        } else if (filterUser.getGender().equals("0")) {
            tvSex.setText(R.string.boy);
            type = new String[4];
            type[0] = getResources().getString(R.string.buxian);
            type[1] = "1";
            type[2] = "0";
            type[3] = "0.5";
        } else if (filterUser.getGender().equals("1")) {
            tvSex.setText(R.string.girl);
            type = new String[4];
            type[0] = getResources().getString(R.string.buxian);
            type[1] = "T";
            type[2] = "P";
            type[3] = "H";
        }

        // The stored type is shown as its raw value, the same string chooseJuese displays when it
        // is picked.
        if (filterUser.getType() == null){
            tvJuese.setText(R.string.buxian);
        }else{
            tvJuese.setText(filterUser.getType());
        }

        // The language is matched by value against Language.ALL and shown by name. If no entry's
        // value equals the filter's language, tvLang keeps the text the layout gave it.
        for (Lang lang : Language.ALL) {
            if (lang.getValue().equals(filterUser.getLanguage())) {
                tvLang.setText(lang.getName());
                break;
            }
        }

        // A null bound sets null text, which leaves the view empty. A present bound is turned into
        // a string by concatenation, for example 25 becomes "25", the same form the change dialogs
        // write back.
        tvAgeStart.setText(filterUser.getAgeStart()!=null? "" + filterUser.getAgeStart() : null);
        tvAgeEnd.setText(filterUser.getAgeEnd()!=null? "" + filterUser.getAgeEnd() : null);
        tvWeightStart.setText(filterUser.getWeightStart()!=null? "" + filterUser.getWeightStart() : null);
        tvWeightEnd.setText(filterUser.getWeightEnd()!=null? "" + filterUser.getWeightEnd() : null);
        tvHeightStart.setText(filterUser.getHeightStart()!=null? "" + filterUser.getHeightStart() : null);
        tvHeightEnd.setText(filterUser.getHeightEnd()!=null? "" + filterUser.getHeightEnd() : null);


        // Enum fields are displayed through toString. The change methods turn that text back into
        // a constant with valueOf, so the displayed form and the lookup form must stay the same.
        tvEducation.setText(filterUser.getEducation() != null ?
                filterUser.getEducation().toString() : getString(R.string.buxian));

        tvIndustry.setText(filterUser.getIndustry() != null ?
                filterUser.getIndustry().toString() : getString(R.string.buxian));

        tvIncome.setText(filterUser.getIncome() != null ?
                filterUser.getIncome().toString() : getString(R.string.buxian));

        tvMaritalStatus.setText(filterUser.getMaritalStatus() != null ?
                filterUser.getMaritalStatus().toString() : getString(R.string.buxian));

        tvPurpose.setText(filterUser.getPurpose() != null ?
                filterUser.getPurpose().toString() : getString(R.string.buxian));

        getSupportActionBar().setTitle(R.string.filter);
    }

    /**
     * Installs the action bar confirm icon and its listener on every start. The click puts
     * filterUser into a fresh result intent under "data", sets RESULT_OK and finishes, which is
     * the same result the menu item produces.
     */
    @Override
    protected void onStart() {
        super.onStart();
        setActionBarDoSomeIcon(R.drawable.sc_ok);
        setActionBarDoSomeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("data", filterUser);
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        });
    }

    /**
     * Picks the gender from R.array.filter_sex, whose indices 0 to 2 the switch relies on. Every
     * choice also resets the type to null and tvJuese to buxian, because the old type may not be
     * in the new type list.
     */
    public void chooseSex(View v) {
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setItems(R.array.filter_sex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Index 0 clears the gender and restores the full seven-entry type
                            // list. It shows the buxian string rather than the array's own label
                            // at index 0.
                            case 0:
                                filterUser.setGender(null);
                                type = new String[7];
                                type[0] = getResources().getString(R.string.buxian);
                                type[1] = "1";
                                type[2] = "0";
                                type[3] = "0.5";
                                type[4] = "T";
                                type[5] = "P";
                                type[6] = "H";
                                tvSex.setText(R.string.buxian);
                                filterUser.setType(null);
                                tvJuese.setText(R.string.buxian);
                                break;
                            // Index 1 stores gender "0" and limits the type list to buxian plus
                            // "1", "0" and "0.5". The label shown is the filter_sex entry at the
                            // same index.
                            case 1:
                                filterUser.setGender("0");
                                type = new String[4];
                                type[0] = getResources().getString(R.string.buxian);
                                type[1] = "1";
                                type[2] = "0";
                                type[3] = "0.5";
                                filterUser.setType(null);
                                tvSex.setText(getResources().getStringArray(R.array.filter_sex)[which]);
                                tvJuese.setText(R.string.buxian);
                                break;
                            // Index 2 stores gender "1" and limits the type list to buxian plus
                            // "T", "P" and "H".
                            case 2:
                                filterUser.setGender("1");
                                type = new String[4];
                                type[0] = getResources().getString(R.string.buxian);
                                type[1] = "T";
                                type[2] = "P";
                                type[3] = "H";
                                filterUser.setType(null);
                                tvSex.setText(getResources().getStringArray(R.array.filter_sex)[which]);
                                tvJuese.setText(R.string.buxian);
                                break;
                        }
                    }
                })
                .setCancelable(true)
                .setTitle(R.string.sex)
                .show();
    }

    /**
     * Offers whichever type array the last gender choice built, so the list always matches the
     * current gender.
     */
    public void chooseJuese(View v) {
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setItems(type, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 stores null but still displays the buxian label at type[0]. Any
                        // other index stores and shows the same raw string; for example, which 2
                        // in the four-entry "1" list stores "P".
                        if (which == 0) {
                            filterUser.setType(null);
                        } else {
                            filterUser.setType(type[which]);
                        }
                        tvJuese.setText(type[which]);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                })
                .setTitle(R.string.juese)
                .show();
    }

    /**
     * Asks for a city as free text in a plain EditText.
     */
    public void chooseCity(View v) {
        final EditText et = new EditText(this);
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setView(et)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is stored exactly as typed. An empty entry is stored as an
                        // empty string, not null, and shows as blank rather than buxian; only the
                        // negative button clears the city to null.
                        filterUser.setCity(et.getText().toString());
                        tvCity.setText(et.getText().toString());
                    }
                })
                .setNegativeButton(R.string.buxian, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        filterUser.setCity(null);
                        tvCity.setText(R.string.buxian);
                    }
                })
                .setTitle(R.string.city)
                .show();
    }

    /**
     * Same flow as chooseCity, but for the tag: OK stores the typed text as is and the buxian
     * button clears it to null.
     */
    public void chooseTag(View v) {
        final EditText et = new EditText(this);
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setView(et)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        filterUser.setTag(et.getText().toString());
                        tvTag.setText(et.getText().toString());
                    }
                })
                .setNegativeButton(R.string.buxian, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        filterUser.setTag(null);
                        tvTag.setText(R.string.buxian);
                    }
                })
                .setTitle(R.string.tag)
                .show();
    }

    /**
     * Builds the language list with an extra first entry labelled with the "all" string and a null
     * value. Picking that entry therefore clears the filter's language.
     */
    public void chooseLang(View v) {
        Lang all = new Lang(getResources().getString(R.string.all), null);
        // The copy shifts every language up by one. With n languages, langs has n+1 slots and
        // Language.ALL[i] lands at langs[i+1].
        final Lang[] langs = new Lang[Language.ALL.length + 1];
        langs[0] = all;
        for (int i = 0; i < Language.ALL.length; i++) {
            langs[i + 1] = Language.ALL[i];
        }
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                })
                .setItems(langs, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Value and name come from the same Lang, so the stored language and its
                        // label always agree; choosing the "all" entry stores null.
                        filterUser.setLanguage(langs[which].getValue());
                        tvLang.setText(langs[which].getName());
                    }
                })
                .setTitle(R.string.lang)
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is the id that onOptionsItemSelected checks to return the result.
        MenuItem okItem = menu.add(0, 0, 0, R.string.ok);
        okItem.setIcon(R.drawable.ic_action_fabu);
        MenuItemCompat.setShowAsAction(okItem,
                MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Id 0 returns the filter exactly as the action bar button does. Every item, including id
        // 0 after finish, still passes to the superclass.
        switch (item.getItemId()) {
            case 0:
                Intent i = new Intent();
                i.putExtra("data", filterUser);
                setResult(Activity.RESULT_OK, i);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Edits the lower age bound through a numeric-input dialog.
     */
    public void changeAgeStart(View v){
        final EditText et = new EditText(this);
        et.requestFocus();
        // A number input type brings up the numeric keyboard for the bound.
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        et.setFocusable(true);
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setView(et)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty input clears the bound, the same as the buxian button. Otherwise
                        // the text is parsed as an int and shown back from the stored value, so
                        // for example "30" is stored as 30 and shown as "30".
                        if (!et.getText().toString().isEmpty()) {
                            filterUser.setAgeStart(Integer.parseInt(et.getText().toString()));
                            tvAgeStart.setText("" + filterUser.getAgeStart());
                        }else {
                            filterUser.setAgeStart(null);
                            tvAgeStart.setText(null);
                        }
                    }
                })
                .setNegativeButton(R.string.buxian, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        filterUser.setAgeStart(null);
                        tvAgeStart.setText(null);
                    }
                })
                .setTitle(R.string.age)
                .show();
    }
    /**
     * Same flow as changeAgeStart, but for the upper age bound and using the same age title.
     * Neither dialog compares the two bounds, so start may end up above end.
     */
    public void changeAgeEnd(View v){
        final EditText et = new EditText(this);
        et.requestFocus();
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        et.setFocusable(true);
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setView(et)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Blank input means no upper age limit and sets null instead of parsing.
                        if (!et.getText().toString().isEmpty()) {
                            filterUser.setAgeEnd(Integer.parseInt(et.getText().toString()));
                            tvAgeEnd.setText("" + filterUser.getAgeEnd());
                        }else {
                            filterUser.setAgeEnd(null);
                            tvAgeEnd.setText(null);
                        }
                    }
                })
                .setNegativeButton(R.string.buxian, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        filterUser.setAgeEnd(null);
                        tvAgeEnd.setText(null);
                    }
                })
                .setTitle(R.string.age)
                .show();
    }

    /**
     * Edits the lower height bound, following the same number-or-null pattern as the age dialogs.
     */
    public void changeHeightStart(View v){
        final EditText et = new EditText(this);
        et.requestFocus();
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        et.setFocusable(true);
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setView(et)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Non-empty text becomes the stored Integer; blank text and the negative
                        // button both store null.
                        if (!et.getText().toString().isEmpty()) {
                            filterUser.setHeightStart(Integer.parseInt(et.getText().toString()));
                            tvHeightStart.setText("" + filterUser.getHeightStart());
                        }else {
                            filterUser.setHeightStart(null);
                            tvHeightStart.setText(null);
                        }
                    }
                })
                .setNegativeButton(R.string.buxian, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        filterUser.setHeightStart(null);
                        tvHeightStart.setText(null);
                    }
                })
                .setTitle(R.string.height)
                .show();
    }

    /**
     * Edits the upper height bound and shares the height title with changeHeightStart.
     */
    public void changeHeightEnd(View v){
        final EditText et = new EditText(this);
        et.requestFocus();
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        et.setFocusable(true);
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setView(et)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The view is set from the stored value rather than the raw text, so what
                        // is shown matches what the result will carry.
                        if (!et.getText().toString().isEmpty()) {
                            filterUser.setHeightEnd(Integer.parseInt(et.getText().toString()));
                            tvHeightEnd.setText("" + filterUser.getHeightEnd());
                        }else {
                            filterUser.setHeightEnd(null);
                            tvHeightEnd.setText(null);
                        }
                    }
                })
                .setNegativeButton(R.string.buxian, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        filterUser.setHeightEnd(null);
                        tvHeightEnd.setText(null);
                    }
                })
                .setTitle(R.string.height)
                .show();
    }


    /**
     * Edits the lower weight bound; the dialog is titled with the body_type string.
     */
    public void changeWeightStart(View v){
        final EditText et = new EditText(this);
        et.requestFocus();
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        et.setFocusable(true);
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setView(et)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Blank input clears the bound, otherwise the parsed Integer is stored and
                        // displayed.
                        if (!et.getText().toString().isEmpty()) {
                            filterUser.setWeightStart(Integer.parseInt(et.getText().toString()));
                            tvWeightStart.setText("" + filterUser.getWeightStart());
                        }else {
                            filterUser.setWeightStart(null);
                            tvWeightStart.setText(null);
                        }
                    }
                })
                .setNegativeButton(R.string.buxian, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        filterUser.setWeightStart(null);
                        tvWeightStart.setText(null);
                    }
                })
                .setTitle(R.string.body_type)
                .show();
    }
    /**
     * Edits the upper weight bound with the same body_type title and the same number-or-null
     * handling.
     */
    public void changeWeightEnd(View v){
        final EditText et = new EditText(this);
        et.requestFocus();
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        et.setFocusable(true);
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setView(et)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same parse-or-clear rule as the lower bound: empty text stores null
                        // and leaves the view empty.
                        if (!et.getText().toString().isEmpty()) {
                            filterUser.setWeightEnd(Integer.parseInt(et.getText().toString()));
                            tvWeightEnd.setText("" + filterUser.getWeightEnd());
                        }else {
                            filterUser.setWeightEnd(null);
                            tvWeightEnd.setText(null);
                        }
                    }
                })
                .setNegativeButton(R.string.buxian, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        filterUser.setWeightEnd(null);
                        tvWeightEnd.setText(null);
                    }
                })
                .setTitle(R.string.body_type)
                .show();
    }
    /**
     * Lists buxian first, then every Industry constant by toString in declaration order. Dialog
     * index which therefore maps to Industry.values()[which - 1].
     */
    public void changeIndustry(View v) {
        Industry[] industries = Industry.values();
        int p = 0;
        final String[] items = new String[industries.length + 1];
        items[p++] = getString(R.string.buxian);
        for (Industry industry : industries) {
            items[p++] = industry.toString();
        }
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setItems(items,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 clears the industry. Any other index turns the label back into a
                        // constant with valueOf, which looks it up by constant name, so this
                        // relies on each constant's toString returning its name. For example,
                        // which 3 gives values()[2].
                        if (which > 0) {
                            filterUser.setIndustry(Industry.valueOf(items[which]));

                            tvIndustry.setText(filterUser.getIndustry().toString());
                        }else {
                            filterUser.setIndustry(null);
                            tvIndustry.setText(R.string.buxian);
                        }
                    }
                }
        ).setCancelable(true).setTitle(R.string.industry).show();

    }

    /**
     * Same layout as changeIndustry for Income: buxian at index 0, then each constant's toString
     * in declaration order.
     */
    public void changeIncome(View v) {
        Income[] incomes = Income.values();
        int p = 0;
        final String[] items = new String[incomes.length + 1];
        items[p++] = getString(R.string.buxian);
        for (Income income : incomes) {
            items[p++] = income.toString();
        }

        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setItems(items,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Positive indices map back through Income.valueOf on the displayed label;
                        // index 0 stores null and shows buxian.
                        if (which > 0) {
                            filterUser.setIncome(Income.valueOf(items[which]));
                            tvIncome.setText(filterUser.getIncome().toString());
                        } else {
                            filterUser.setIncome(null);
                            tvIncome.setText(R.string.buxian);
                        }
                    }
                }
        ).setCancelable(true).setTitle(R.string.income).show();
    }

    /**
     * Builds the Education choices the same way, with buxian first and one label per constant.
     */
    public void changeEducation(View v) {
        Education[] educations = Education.values();

        int p = 0;
        final String[] items = new String[educations.length + 1];
        items[p++] = getString(R.string.buxian);
        for (Education education : educations) {
            items[p++] = education.toString();
        }

        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setItems(items,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The label at which is turned back into a constant by name; the buxian
                        // entry at 0 clears the field.
                        if (which > 0) {
                            filterUser.setEducation(Education.valueOf(items[which]));

                            tvEducation.setText(filterUser.getEducation().toString());
                        } else {
                            filterUser.setEducation(null);
                            tvEducation.setText(R.string.buxian);
                        }
                    }
                }
        ).setCancelable(true).setTitle(R.string.education).show();
    }

    /**
     * Builds the MaritalStatus choices with buxian first, so the array is one longer than
     * values().
     */
    public void changeMaritalStatus(View v) {
        MaritalStatus[] maritalStatuses = MaritalStatus.values();

        int p = 0;
        final String[] items = new String[maritalStatuses.length + 1];
        items[p++] = getString(R.string.buxian);
        for (MaritalStatus maritalStatus : maritalStatuses) {
            items[p++] = maritalStatus.toString();
        }
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setItems(items,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any pick after the first entry stores the constant found by name; the
                        // first entry stores null.
                        if (which > 0) {
                            filterUser.setMaritalStatus(MaritalStatus.valueOf(items[which]));
                            tvMaritalStatus.setText(filterUser.getMaritalStatus().toString());

                        } else {
                            filterUser.setMaritalStatus(null);
                            tvMaritalStatus.setText(R.string.buxian);
                        }
                    }
                }
        ).setCancelable(true).setTitle(R.string.maritalStatus).show();

    }
    /**
     * Builds the Purpose choices, buxian first, then each constant's label in declaration order.
     */
    public void changePurpose(View v) {
        Purpose[] purposes = Purpose.values();

        int p = 0;
        final String[] items = new String[purposes.length + 1];
        items[p++] = getString(R.string.buxian);
        for (Purpose purpose : purposes) {
            items[p++] = purpose.toString();
        }
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setItems(items,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 clears the purpose. Any other index stores Purpose.valueOf of
                        // the label and shows that constant's toString.
                        if (which > 0) {

                            filterUser.setPurpose(Purpose.valueOf(items[which]));
                            tvPurpose.setText(filterUser.getPurpose().toString());
                        }else {
                            filterUser.setPurpose(null);
                            tvPurpose.setText(R.string.buxian);
                        }
                    }
                }
        ).setCancelable(true).setTitle(R.string.purpose).show();
    }
}
