package cyvirex.uis.edu.co.helpers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * Una tarea con un cuadro de dialogo cargando.
 **/
public abstract class LoadingTask extends AsyncTask<Void,Void,Void> {
    /**
     * Abstraccion del cuadro de dialogo
     */
    private ProgressDialog progressDialog;

    /**
     * Constructo basico, crear el cuadro de dialogo con los parámetros
     *
     * @param activity contexto de la aplicación
     */
    public LoadingTask(Activity activity){
        // The dialog is bound to this activity; running the task after the activity is gone can
        // fail when the dialog is shown or dismissed.
        progressDialog = new ProgressDialog(activity);
    }

    /**
     * Método principal para realizar la acción.
     *
     * @param params parámetros a para procesar.
     *
     * @return resultado de la tarea.
     */
    protected abstract Void runInBackground(Void... params);

    /**
     * Se llama cuando la tarea termina, tras cerrar el diálogo.
     */
    protected abstract void onLoadFinished();

    /**
     * Cuando el proceso termina
     *
     * @param result resultado
     */
    protected void dismissAndFinish(Void result){
        // onLoadFinished runs only if the dialog is still showing, so if it was dismissed
        // elsewhere the callback is skipped.
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
            onLoadFinished();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Void doInBackground(Void... args) {
        // Runs on a background thread, so runInBackground must not touch views.
        return runInBackground(args);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPostExecute(Void result) {
        dismissAndFinish(result);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPreExecute()  {
        String defaultText="Cargando...";
        progressDialog.setMessage(defaultText);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the user cannot close the spinner while the task runs.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }
}
