// Stand-in for TedImagePicker's data binding mapper (not served): its picker screens are not rebuilt
// (TedImagePicker picks through the platform picker), so it binds no layout.
package gun0912.tedimagepicker;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
