/*
 * Shows a user's stored BMI records in a RecyclerView, one card per record, with date, weight, BMI
 * and height coloured by the band the BMI falls in. onCreateViewHolder inflates each card and
 * MyViewHolder finds its views once; onBindViewHolder then fills them for one array position,
 * reading the user's gender from the database on each bind to choose the band cut-offs. Selection
 * state is a Boolean list indexed by position, which must hold at least as many entries as the
 * record array. Tapping a card's checkbox flips that entry, recolours the card and adds or removes
 * the record's id in the static row_id list, which every instance of the adapter shares.
 */
package net.pritemex.phoenixbmi;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import static android.content.ContentValues.TAG;

public class BMIRecordRecyclerAdapter extends RecyclerView.Adapter<BMIRecordRecyclerAdapter.MyViewHolder> {

    /**
     * Records in display order; the array index is the adapter position, and the array length is
     * the item count.
     */
    private final ObjectInformation[] BMIRecordsM;
    private final Context ActivityContextM;
    /**
     * Name passed to ReadUserData on every bind to fetch the gender used for the cut-offs.
     */
    String userName = "";
    /**
     * Selection flag per position, read on each bind and each click; the constructor replaces this
     * empty list with the caller's list, so a position beyond that list's size throws
     * IndexOutOfBoundsException.
     */
    public ArrayList<Boolean> FlagList = new ArrayList<>();
    /**
     * Ids of selected records; being static, it is shared by every adapter instance and outlives
     * any one of them. Only the checkbox listener adds to it or removes from it, and nothing here
     * clears it.
     */
    static public ArrayList<String> row_id = new ArrayList<>();

    /**
     * Gender value last read from the database, set in onBindViewHolder and used there to choose
     * the cut-offs.
     */
    String gen;


    /**
     * Keeps references to the caller's array and flag list rather than copies, so changes the
     * caller makes to either show up on the next bind.
     */
    public BMIRecordRecyclerAdapter(Context ActivityContextP, ObjectInformation[] BMIRecordsP,String txtUserNameP, ArrayList<Boolean> ArrayFlagP) {
        BMIRecordsM = BMIRecordsP;
        ActivityContextM = ActivityContextP;
        userName  = txtUserNameP;
        FlagList = ArrayFlagP;
    }




    @Override
    public BMIRecordRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView, not the inflater, adds the card to the parent;
        // the parent is still passed so the card's layout parameters are resolved against it.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bmi_record_item, parent, false);

        return new BMIRecordRecyclerAdapter.MyViewHolder(itemView);
    }

    int lastSelectedPosition = -1;
    @Override
    public void onBindViewHolder(final BMIRecordRecyclerAdapter.MyViewHolder holder, final int position) {
        // RecyclerView only binds positions below getItemCount, so this lookup stays in range.
        final ObjectInformation OI = BMIRecordsM[position];
        String str = OI.GetValue("RecordDate");
        // Parses the stored yyyy/MM/dd HH:mm:ss text and reformats it as day, short month name,
        // year and 12-hour time with an AM/PM marker, with month names taken from the device
        // locale.
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            // If parsing throws, the empty catch leaves str holding the raw stored text, so the
            // row still shows that text.
            Date mDate = df.parse(str);
            str = DateFormat.format("dd MMM yyyy hh:mm a", mDate).toString();

        } catch (ParseException e) {

        }


        holder.txtRecordDateL.setText(str);

        // getting user gender
        Result TheResult = MainActivity.TheDatabaseM.ReadUserData(userName);
        // The database is queried on every bind, so once for each row that scrolls into view; when
        // the read fails, gen is left unchanged.
        if (TheResult.IsSuccessful()) {
            gen = TheResult.getReturnValue().GetValue("Gender");

        }


        System.out.println("Gender"+gen);

        // "M" selects the cut-offs 21.5, 23.5 and 30.0; any other gender value, or none when the
        // user could not be read, selects the second set. Bands are coloured blue, green, orange
        // and red in that order.
        if ("M".equals(gen)){
            // Each test parses the BMI text again, and a value that is not a number throws
            // NumberFormatException here. For example 23.5 fails this test, passes the inclusive
            // 21.5 to 23.5 test and is green, while 23.6 goes orange and 30.0 fails the strict
            // below-30.0 test and is red.
            if (Float.parseFloat(OI.GetValue("BMI")) < 21.5){


                // change style for BMI Records = underweight
                String weight = OI.GetValue("Weight");
                holder.lblWeight.setText(weight+" kg");
                holder.lblWeight.setTextColor(Color.BLUE);



                String bmi = OI.GetValue("BMI");
                // ##.# keeps at most one decimal, rounding half-even, and drops a trailing zero:
                // 22.46 shows as 22.5 and 22.0 as 22. Integer digits beyond the pattern's two are
                // still printed, so 105.3 stays 105.3.
                DecimalFormat numberFormat = new DecimalFormat("##.#");

                holder.lblBMI.setText(numberFormat.format(Float.parseFloat(bmi)));
                holder.lblBMI.setTextColor(Color.BLUE);


                String height = OI.GetValue("Height");
                holder.lblHeight.setText(height+" cm");
                holder.lblHeight.setTextColor(Color.BLUE);

                // End of BMI Records
                holder.ocl_card_view.setBackgroundColor((FlagList.get(position)?Color.CYAN:Color.WHITE));



                // The checkbox shows selection only through its background: a solid blue fill, or
                // the checkbox_background drawable when not selected.
                if (FlagList.get(position)){
                    //the checkbox is selected
                    holder.bmi_record_checkbox.setBackgroundColor(Color.BLUE);
                } else {
                    //the checkbox is NOT selected
                    holder.bmi_record_checkbox.setBackgroundResource(R.drawable.checkbox_background);
                }


            }else if (Float.parseFloat(OI.GetValue("BMI")) >= 21.5 && Float.parseFloat(OI.GetValue("BMI")) <= 23.5){
                // change style for BMI Records = normal
                String weight = OI.GetValue("Weight");
                holder.lblWeight.setText(weight+" kg");
                // #32CD32 is the green used for the middle band in both gender branches.
                holder.lblWeight.setTextColor(Color.parseColor("#32CD32"));



                String bmi = OI.GetValue("BMI");
                DecimalFormat numberFormat = new DecimalFormat("##.#");

                holder.lblBMI.setText(numberFormat.format(Float.parseFloat(bmi)));
                holder.lblBMI.setTextColor(Color.parseColor("#32CD32"));


                String height = OI.GetValue("Height");
                holder.lblHeight.setText(height+" cm");
                holder.lblHeight.setTextColor(Color.parseColor("#32CD32"));

                // End of BMI Records
                holder.ocl_card_view.setBackgroundColor((FlagList.get(position)?Color.CYAN:Color.WHITE));



                if (FlagList.get(position)){
                    //the checkbox is selected
                    holder.bmi_record_checkbox.setBackgroundColor(Color.BLUE);
                } else {
                    //the checkbox is NOT selected
                    holder.bmi_record_checkbox.setBackgroundResource(R.drawable.checkbox_background);
                }
            }else if (Float.parseFloat(OI.GetValue("BMI")) > 23.5 && Float.parseFloat(OI.GetValue("BMI")) < 30.0){
                // change style for BMI Records = overweight
                String weight = OI.GetValue("Weight");
                holder.lblWeight.setText(weight+" kg");
                // #FF9900 is the orange used for the band just above the middle one.
                holder.lblWeight.setTextColor(Color.parseColor("#FF9900"));



                String bmi = OI.GetValue("BMI");
                DecimalFormat numberFormat = new DecimalFormat("##.#");

                holder.lblBMI.setText(numberFormat.format(Float.parseFloat(bmi)));
                holder.lblBMI.setTextColor(Color.parseColor("#FF9900"));


                String height = OI.GetValue("Height");
                holder.lblHeight.setText(height+" cm");
                holder.lblHeight.setTextColor(Color.parseColor("#FF9900"));

                // End of BMI Records
                holder.ocl_card_view.setBackgroundColor((FlagList.get(position)?Color.CYAN:Color.WHITE));



                if (FlagList.get(position)){
                    //the checkbox is selected
                    holder.bmi_record_checkbox.setBackgroundColor(Color.BLUE);
                } else {
                    //the checkbox is NOT selected
                    holder.bmi_record_checkbox.setBackgroundResource(R.drawable.checkbox_background);
                }
            }else{

                // change style for BMI Records = obese
                String weight = OI.GetValue("Weight");
                holder.lblWeight.setText(weight+" kg");
                // This else also catches a BMI that parsed to NaN, since every comparison above is
                // false for NaN.
                holder.lblWeight.setTextColor(Color.RED);



                String bmi = OI.GetValue("BMI");
                DecimalFormat numberFormat = new DecimalFormat("##.#");

                holder.lblBMI.setText(numberFormat.format(Float.parseFloat(bmi)));
                holder.lblBMI.setTextColor(Color.RED);


                String height = OI.GetValue("Height");
                holder.lblHeight.setText(height+" cm");
                holder.lblHeight.setTextColor(Color.RED);

                // End of BMI Records
                holder.ocl_card_view.setBackgroundColor((FlagList.get(position)?Color.CYAN:Color.WHITE));



                if (FlagList.get(position)){
                    //the checkbox is selected
                    holder.bmi_record_checkbox.setBackgroundColor(Color.BLUE);
                } else {
                    //the checkbox is NOT selected
                    holder.bmi_record_checkbox.setBackgroundResource(R.drawable.checkbox_background);
                }
            }
        }else{

            // Cut-offs for any gender other than M: below 18.5 blue, 18.5 to 21.5 inclusive green,
            // above 21.5 and below 26.5 orange, anything else red. For example 21.5 is green, 21.6
            // orange and 26.5 red.
            if (Float.parseFloat(OI.GetValue("BMI")) < 18.5){


                // change style for BMI Records = underweight
                String weight = OI.GetValue("Weight");
                holder.lblWeight.setText(weight+" kg");
                holder.lblWeight.setTextColor(Color.BLUE);



                String bmi = OI.GetValue("BMI");
                DecimalFormat numberFormat = new DecimalFormat("##.#");

                holder.lblBMI.setText(numberFormat.format(Float.parseFloat(bmi)));
                holder.lblBMI.setTextColor(Color.BLUE);


                String height = OI.GetValue("Height");
                holder.lblHeight.setText(height+" cm");
                holder.lblHeight.setTextColor(Color.BLUE);

                // End of BMI Records
                holder.ocl_card_view.setBackgroundColor((FlagList.get(position)?Color.CYAN:Color.WHITE));



                if (FlagList.get(position)){
                    //the checkbox is selected
                    holder.bmi_record_checkbox.setBackgroundColor(Color.BLUE);
                } else {
                    //the checkbox is NOT selected
                    holder.bmi_record_checkbox.setBackgroundResource(R.drawable.checkbox_background);
                }


            }else if (Float.parseFloat(OI.GetValue("BMI")) >= 18.5 && Float.parseFloat(OI.GetValue("BMI")) <= 21.5){
                // change style for BMI Records = normal
                String weight = OI.GetValue("Weight");
                holder.lblWeight.setText(weight+" kg");
                holder.lblWeight.setTextColor(Color.parseColor("#32CD32"));



                String bmi = OI.GetValue("BMI");
                DecimalFormat numberFormat = new DecimalFormat("##.#");

                holder.lblBMI.setText(numberFormat.format(Float.parseFloat(bmi)));
                holder.lblBMI.setTextColor(Color.parseColor("#32CD32"));


                String height = OI.GetValue("Height");
                holder.lblHeight.setText(height+" cm");
                holder.lblHeight.setTextColor(Color.parseColor("#32CD32"));

                // End of BMI Records
                holder.ocl_card_view.setBackgroundColor((FlagList.get(position)?Color.CYAN:Color.WHITE));



                if (FlagList.get(position)){
                    //the checkbox is selected
                    holder.bmi_record_checkbox.setBackgroundColor(Color.BLUE);
                } else {
                    //the checkbox is NOT selected
                    holder.bmi_record_checkbox.setBackgroundResource(R.drawable.checkbox_background);
                }
            }else if (Float.parseFloat(OI.GetValue("BMI")) > 21.5 && Float.parseFloat(OI.GetValue("BMI")) < 26.5){
                // change style for BMI Records = overweight
                String weight = OI.GetValue("Weight");
                holder.lblWeight.setText(weight+" kg");
                holder.lblWeight.setTextColor(Color.parseColor("#FF9900"));



                String bmi = OI.GetValue("BMI");
                DecimalFormat numberFormat = new DecimalFormat("##.#");

                holder.lblBMI.setText(numberFormat.format(Float.parseFloat(bmi)));
                holder.lblBMI.setTextColor(Color.parseColor("#FF9900"));


                String height = OI.GetValue("Height");
                holder.lblHeight.setText(height+" cm");
                holder.lblHeight.setTextColor(Color.parseColor("#FF9900"));

                // End of BMI Records
                holder.ocl_card_view.setBackgroundColor((FlagList.get(position)?Color.CYAN:Color.WHITE));



                if (FlagList.get(position)){
                    //the checkbox is selected
                    holder.bmi_record_checkbox.setBackgroundColor(Color.BLUE);
                } else {
                    //the checkbox is NOT selected
                    holder.bmi_record_checkbox.setBackgroundResource(R.drawable.checkbox_background);
                }
            }else{

                // change style for BMI Records = obese
                String weight = OI.GetValue("Weight");
                holder.lblWeight.setText(weight+" kg");
                holder.lblWeight.setTextColor(Color.RED);



                String bmi = OI.GetValue("BMI");
                DecimalFormat numberFormat = new DecimalFormat("##.#");

                holder.lblBMI.setText(numberFormat.format(Float.parseFloat(bmi)));
                holder.lblBMI.setTextColor(Color.RED);


                String height = OI.GetValue("Height");
                holder.lblHeight.setText(height+" cm");
                holder.lblHeight.setTextColor(Color.RED);

                // End of BMI Records
                holder.ocl_card_view.setBackgroundColor((FlagList.get(position)?Color.CYAN:Color.WHITE));



                if (FlagList.get(position)){
                    //the checkbox is selected
                    holder.bmi_record_checkbox.setBackgroundColor(Color.BLUE);
                } else {
                    //the checkbox is NOT selected
                    holder.bmi_record_checkbox.setBackgroundResource(R.drawable.checkbox_background);
                }
            }
        }





        // Each bind installs a new listener that replaces the previous one and captures the
        // position of this bind.
        holder.bmi_record_checkbox.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flip is written to BMIRecords.ArrayFlag but read back through
                        // FlagList below, so the branch reflects the new state only when the list
                        // given to the constructor is that same list.
                        BMIRecords.ArrayFlag.set(position, !BMIRecords.ArrayFlag.get(position));

                        // Views are recoloured directly here to match what the next bind of this
                        // position will draw from the same flag.
                        if (FlagList.get(position)){

                            //the checkbox is selected
                            holder.bmi_record_checkbox.setBackgroundColor(Color.BLUE);
                            holder.ocl_card_view.setBackgroundColor(Color.CYAN);
                            ObjectInformation OI = BMIRecordsM[position];
                            // The id is appended on each select, so the list holds one entry per
                            // selected record as long as selects and deselects alternate.
                            row_id.add(OI.GetValue("id").toString());
                            // TAG is the constant statically imported from ContentValues, used
                            // here only as the log tag.
                            Log.d(TAG,"row_id_add: "+row_id.toString());

                        } else {
                            //the checkbox is NOT selected
                            holder.bmi_record_checkbox.setBackgroundResource(R.drawable.checkbox_background);
                            holder.ocl_card_view.setBackgroundColor(Color.WHITE);
                            ObjectInformation OI = BMIRecordsM[position];
                            // remove(Object) drops the first equal string, so a deselect removes
                            // that record's single entry; an id not in the list leaves the list
                            // unchanged.
                            row_id.remove(OI.GetValue("id").toString());
                            Log.d(TAG,"row_id_remove: "+row_id.toString());
                        }



                    }
                }
        );

    }

    @Override
    public int getItemCount() {
        // The count comes from the record array alone, so the flag list must be at least this
        // long.
        return BMIRecordsM.length;
    }

    /**
     * Non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        CardView ocl_card_view;
        TextView  txtRecordDateL;
        TextView lblWeight, lblBMI, lblHeight;
        ImageView bmi_record_checkbox;




        /**
         * Finds each child view once, when the card is inflated, so every bind reuses these
         * references instead of searching the view tree.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            // Held as an ImageView, so the selection mark is drawn by changing its background.
            bmi_record_checkbox = (ImageView) itemView.findViewById(R.id.bmi_record_checkbox);
            txtRecordDateL = (TextView) itemView.findViewById(R.id.BMIRecordDate);

            lblWeight = (TextView) itemView.findViewById(R.id.lblWeight);
            lblBMI = (TextView) itemView.findViewById(R.id.lblBMI);
            lblHeight = (TextView) itemView.findViewById(R.id.lblHeight);

            ocl_card_view = (CardView) itemView.findViewById(R.id.ocl_card_view);
        }
    }


}
