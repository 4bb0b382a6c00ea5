/*
 * Holds the +1 button row and reports taps on that button to a PlusOneClicks callback, with the
 * holder's adapter position. The adapter gets the button through getPlusOneButton to initialize it
 * while binding.
 */
package com.zalrano.hydrocoach.blog.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalrano.hydrocoach.pro.R;
import com.google.android.gms.plus.PlusOneButton;

public class BlogAdapter$PlusOneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final PlusOneButton plusOneButton;
    public PlusOneClicks mListener = null;

    public interface PlusOneClicks {
        void onPlusOneClicked(View view, int position, BlogAdapter$PlusOneViewHolder holder);
    }

    public BlogAdapter$PlusOneViewHolder(View itemView, PlusOneClicks listener) {
        super(itemView);
        mListener = listener;
        plusOneButton = (PlusOneButton) itemView.findViewById(R.id.plusOneHydroCoach);
        plusOneButton.setOnClickListener(this);
    }

    public PlusOneButton getPlusOneButton() {
        return plusOneButton;
    }

    @Override
    public void onClick(View v) {
        // Checking the id keeps the callback tied to the +1 button, the only view this holder
        // registers as a listener.
        if(mListener != null && v != null && v.getId() == R.id.plusOneHydroCoach) {
            mListener.onPlusOneClicked(v, getAdapterPosition(), this);
        }
    }
}
