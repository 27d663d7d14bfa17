package provider;

import model.AssetItem;

public interface ItemProvider {

    AssetItem getItem(int position);

    int getCount();
}
