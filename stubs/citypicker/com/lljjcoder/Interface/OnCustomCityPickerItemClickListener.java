// Stand-in for CityPickerView's OnCustomCityPickerItemClickListener: receives the chosen province, city and district.
package com.lljjcoder.Interface;

import com.lljjcoder.bean.CustomCityData;

public interface OnCustomCityPickerItemClickListener {
    void onSelected(CustomCityData province, CustomCityData city, CustomCityData district);
}
