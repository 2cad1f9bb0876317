// Stand-in for the data binding runtime's androidx.databinding.DataBinderMapper (not served), in the
// form the app's generated DataBinderMapperImpl uses: the mappers it depends on, layout tags and BR names.
package androidx.databinding;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }

    public abstract int getLayoutId(String tag);

    public abstract String convertBrIdToString(int localId);
}
