// Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter: a RecyclerView adapter that lays
// its sections one after another, each as header, items, footer.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEADER = 0, ITEM = 1, FOOTER = 2;
    private final List<Section> sections = new ArrayList<>();

    public void addSection(Section section) {
        sections.add(section);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections) {
            count += section.getContentItemsTotal() + 2;
        }
        return count;
    }

    /** {section index, kind, item position within the section} of an adapter position. */
    private int[] locate(int position) {
        for (int i = 0; i < sections.size(); i++) {
            int size = sections.get(i).getContentItemsTotal() + 2;
            if (position < size) {
                int kind = position == 0 ? HEADER : position == size - 1 ? FOOTER : ITEM;
                return new int[]{i, kind, position - 1};
            }
            position -= size;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        return at[0] * 3 + at[1];
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Section section = sections.get(viewType / 3);
        int kind = viewType % 3;
        int layout = kind == HEADER ? section.headerResourceId : kind == FOOTER ? section.footerResourceId : section.itemResourceId;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return kind == HEADER ? section.getHeaderViewHolder(view) : kind == FOOTER ? section.getFooterViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        Section section = sections.get(at[0]);
        if (at[1] == HEADER) {
            section.onBindHeaderViewHolder(holder);
        } else if (at[1] == FOOTER) {
            section.onBindFooterViewHolder(holder);
        } else {
            section.onBindItemViewHolder(holder, at[2]);
        }
    }
}
