/*
 * Shows three name/value rows and a device image button. from binds the views and attaches a
 * listener to the image only. setValue fills the rows from the first three entries of a DataModel
 * list. dataModelInstance builds such entries from fixed strings.
 */
package com.talnoza.app.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnoza.app.R;

import java.util.List;

/**
 * Class : com.talnoza.app.ui.holder.PartPhysicalInfoHolder
 */
public class PartPhysicalInfoHolder {

    protected TextView pinf_name_0;
    protected TextView pinf_val_0;
    protected TextView pinf_name_1;
    protected TextView pinf_val_1;
    protected TextView pinf_name_2;
    protected TextView pinf_val_2;
    protected ImageView iv_btn_device;

    /**
     * A null view binds nothing; the three text rows never get a listener.
     */
    public PartPhysicalInfoHolder from(View view, View.OnClickListener onClickListener) {
        if (view != null) {
            pinf_name_0 = (TextView) view.findViewById(R.id.pinf_name_0);
            pinf_name_1 = (TextView) view.findViewById(R.id.pinf_name_1);
            pinf_name_2 = (TextView) view.findViewById(R.id.pinf_name_2);
            pinf_val_0 = (TextView) view.findViewById(R.id.pinf_val_0);
            pinf_val_1 = (TextView) view.findViewById(R.id.pinf_val_1);
            pinf_val_2 = (TextView) view.findViewById(R.id.pinf_val_2);
            iv_btn_device = (ImageView) view.findViewById(R.id.iv_btn_device);
            if (onClickListener != null) {
                iv_btn_device.setOnClickListener(onClickListener);
            }
        }
        return this;
    }

    /**
     * Needs at least three entries, or List.get throws IndexOutOfBoundsException; entries after
     * the third are ignored. Value and unit are joined with no separator, so "36.5" and "°C" show
     * as "36.5°C".
     */
    public void setValue(List<DataModel> modelList) {
        DataModel m1 = modelList.get(0);
        pinf_name_0.setText(m1.getName());
        pinf_val_0.setText(m1.getValue() + m1.getUnit());
        DataModel m2 = modelList.get(1);
        pinf_name_1.setText(m2.getName());
        pinf_val_1.setText(m2.getValue()+m2.getUnit());
        DataModel m3 = modelList.get(2);
        pinf_name_2.setText(m3.getName());
        pinf_val_2.setText(m3.getValue()+m3.getUnit());
    }

    /**
     * 返回一个实例
     */
    public static DataModel dataModelInstance(final String name, final String value, final  String unit) {
        // The anonymous class captures the three final arguments, so each getter always returns
        // the value it was created with.
        return new DataModel() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getValue() {
                return value;
            }

            @Override
            public String getUnit() {
                return unit;
            }
        };
    }

    /**
     * 一项数据: 名称, 数值, 单位
     */
    public interface DataModel {
        String getName();

        String getUnit();

        String getValue();
    }
}
