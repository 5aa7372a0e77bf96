/*
 * Holds a file path with a source type. The only constructor sets TYPE_SDCARD, so isAsset()
 * returns false, and position and selected keep their defaults of 0 and false.
 */
package app.model;

public class FileItem {
    public static int TYPE_ASSET = 1;
    public static int TYPE_SDCARD = 2;

    private String path;
    private int type;
    private int position;
    private boolean selected;

    public FileItem(String path){
        this.path = path;
        this.type = TYPE_SDCARD;
    }

    public String getPath() {
        return path;
    }

    public int getPosition() {
        return position;
    }

    public boolean isAsset(){
        return type == TYPE_ASSET;
    }

    public boolean isSelected(){
        return selected;
    }
}
