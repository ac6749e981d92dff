// Stand-in for CityPickerView's CustomConfig: the picker's title, button texts, list height and area data; the wheel-look options are accepted and unused, since the stand-in picker shows plain lists.
package com.lljjcoder.citywheel;

import com.lljjcoder.bean.CustomCityData;

import java.util.ArrayList;
import java.util.List;

public class CustomConfig {
    private final String title;
    private final String confirmText;
    private final String cancelText;
    private final int visibleItemsCount;
    private final List<CustomCityData> cityData;

    private CustomConfig(Builder builder) {
        title = builder.title;
        confirmText = builder.confirmText;
        cancelText = builder.cancelText;
        visibleItemsCount = builder.visibleItemsCount;
        cityData = builder.cityData;
    }

    public String getTitle() {
        return title;
    }

    public String getConfirmText() {
        return confirmText;
    }

    public String getCancelText() {
        return cancelText;
    }

    public int getVisibleItemsCount() {
        return visibleItemsCount;
    }

    public List<CustomCityData> getCityData() {
        return cityData;
    }

    public static class Builder {
        private String title = "";
        private String confirmText = "OK";
        private String cancelText = "Cancel";
        private int visibleItemsCount = 5;
        private List<CustomCityData> cityData = new ArrayList<>();

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder confirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder cancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder visibleItemsCount(int visibleItemsCount) {
            this.visibleItemsCount = visibleItemsCount;
            return this;
        }

        public Builder setCityData(List<CustomCityData> cityData) {
            this.cityData = cityData;
            return this;
        }

        /**
         * From here down, each option is accepted, ignored and returns the builder unchanged.
         * CityPickerView's config applies these text, color, cyclic and line settings to its
         * wheels.
         */
        public Builder titleTextSize(int size) {
            return this;
        }

        public Builder titleTextColor(String color) {
            return this;
        }

        public Builder titleBackgroundColor(String color) {
            return this;
        }

        public Builder confirTextColor(String color) {
            return this;
        }

        public Builder confirmTextSize(int size) {
            return this;
        }

        public Builder cancelTextColor(String color) {
            return this;
        }

        public Builder cancelTextSize(int size) {
            return this;
        }

        public Builder provinceCyclic(boolean cyclic) {
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            return this;
        }

        public Builder drawShadows(boolean drawShadows) {
            return this;
        }

        public Builder setLineColor(String color) {
            return this;
        }

        public Builder setLineHeigh(int height) {
            return this;
        }

        public Builder showBackground(boolean showBackground) {
            return this;
        }

        public CustomConfig build() {
            return new CustomConfig(this);
        }
    }
}
