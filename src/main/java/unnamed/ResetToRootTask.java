/*
 * Returns the favourites view to its root folder: shows screen 6, clears
 * RadioControl.subFolderName, then calls FavouriteForm.clearBackThread.
 */
package unnamed;

final class ResetToRootTask
implements Runnable
{
    private final FavouriteForm p;

    // Constructor
    ResetToRootTask(FavouriteForm p)
    {
        this.p = p;
    }

    public final void run()
    {
        RadioControl.showScreen(6);

        LogWriter.logMessage("subDir change to Root");
        RadioControl.subFolderName = null;     

        FavouriteForm.clearBackThread(p, null);
    }
}
