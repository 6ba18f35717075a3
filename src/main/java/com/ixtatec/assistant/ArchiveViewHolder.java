/*
 * Holds the child views of one archive list row, found once when the row is inflated so the
 * adapter can rebind them by reference. Each row holds both an archive layout and a create layout,
 * and the adapter switches their visibility.
 */
package com.ixtatec.assistant;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.boxx.pz.help.k9.R;

public class ArchiveViewHolder {
    View itemView;
    TextView title;
    TextView date;
    TextView size;
    ImageView icon;
    RelativeLayout archiveRow;
    RelativeLayout addRow;

    public ArchiveViewHolder(View v){
        itemView =v;
        title = (TextView) v.findViewById(R.id.f8);
        date = (TextView) v.findViewById(R.id.f9);
        size = (TextView) v.findViewById(R.id.fa);
        icon = (ImageView) v.findViewById(R.id.f_);
        archiveRow = (RelativeLayout) v.findViewById(R.id.f7);
        addRow = (RelativeLayout) v.findViewById(R.id.fb);
    }
}
