/*
 * Builds a partial least squares calibration from the enabled calibration records in the database,
 * uses it to predict the enabled sample records, and shows the results in three tabs: factor
 * proportions, calibration output and sample output. onCreate reads the intent extras and fills
 * data and conc through computeByChannelCal, and sample through computeByChannelSamp. It then fits
 * PartialLeastSquaresAnalysis once with maxFactors components. populaLista builds a regression for
 * the current factor count, refreshes R², RMSEC and the fitted-line numbers in plotData, predicts
 * the samples through computeRMSEP and publishes the results on the application object. The
 * seekbar and the add/del buttons change factor, and each change reruns populaLista once loading
 * has finished. For each record the parsed colour passes from getColorCal/getColorSamp to
 * calcChannelCal/calcChannelSamp through shared fields, so each pair must run in that order.
 */
package com.bravavik.videometrix.pls;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bravavik.MultivariateLinearRegression;
import com.bravavik.PartialLeastSquaresAnalysis;
import com.bravavik.Tools;
import com.bravavik.videometrix.R;
import com.bravavik.videometrix.db.DataCal;
import com.bravavik.videometrix.db.DataControl;
import com.bravavik.videometrix.db.DataPls;
import com.bravavik.videometrix.db.DataSavPlsSamp;
import com.bravavik.videometrix.db.SharedPlotData;
import com.bravavik.videometrix.tools.HttpAsyncTask;
import com.bravavik.videometrix.tools.ProcessingColor;
import com.bravavik.videometrix.tools.Tool;
import com.bravavik.videometrix.tools.VideoMetrix;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The public methods that take a View are screen actions (save, step the factor, plot, email).
 * Everything else runs from onCreate or from the seekbar listener.
 */
public class MultiPlsSampFinalPage extends AppCompatActivity
{
    //************************* Declaring Variables ***********************//
    String LOG ="LOG";
    /**
     * roi, local, date, the two reference ids, canais, reader and ctrl come from the intent.
     * corInfo holds one hex colour per calibration point and corInfoY one per sample.
     */
    String roi,local,date,idCalRef,idSampRef,canais,corInfo[],corInfoY[],reader;
    DataControl control;
    int [] channel;
    int ptos, pts;
    /**
     * r, g and b are written by getColorCal and read by calcChannelCal for the same record. rY, gY
     * and bY work the same way for samples.
     */
    double r = 0, g = 0, b = 0, bY=0,rY = 0,gY = 0;
    /**
     * factor is the number of PLS components used by populaLista and computeRMSEP. It is kept
     * between minimumVal and maxFactors.
     */
    int count=0,minimumVal = 1,factor = 1,maxFactors =1, ctrl=0;
    /**
     * loaded stays false until onCreate's own populaLista has run. Until then, seekbar changes
     * only update factor and its label.
     */
    boolean known = false, loaded = false;
    double rmsec;
    /**
     * data has count rows (channels) and ptos columns (points), and sample has count rows and pts
     * columns. Both are transposed before use so that each row is one point. conc is ptos×1.
     * plotEq holds slope, intercept and r.
     */
    double [][] sample, concY, conc, data, plotEq;
    SharedPlotData plotData;
    String [] index, nome,domain;
    TabHost host;
    PartialLeastSquaresAnalysis pls;
    ListView lstViewOutCal,lstViewOutSamp, lstViewProp;
    /**
     * sb holds the factor table text and is built once. sbs is rebuilt on every populaLista call.
     * Both are joined into the email body.
     */
    StringBuffer sb,sbs;
    SeekBar seekbar;
    TextView txtFactors;
    EditText txtRoi1,txtRoi2,txtDtLoc,txtPts,txtMethod,txtR2c,txtRMSEC,txtChannel;

    /**
     * The component and cumulative proportions for X and Y, as returned by the fitted pls.
     */
    double pX[],cpX[], pY[], cpY[];
    VideoMetrix app;
    boolean autoscale = true;
    //*********************************************************************//
    //======================================================================================================//
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_pls_samp_final_page);

        //************************* Retrieving Variables From LastPage *************************//
        roi = getIntent().getStringExtra("size");
        local = getIntent().getStringExtra("local");
        date = getIntent().getStringExtra("date");
        idCalRef = getIntent().getStringExtra("idCalRef");
        idSampRef = getIntent().getStringExtra("idSampRef");
        // Defaults to autoscale when the extra is absent. The same flag is passed to the PLS fit
        // and to every regression, so the method label and the model stay in step.
        autoscale = getIntent().getBooleanExtra("auto", true);
        reader = getIntent().getStringExtra("reader");
        canais = getIntent().getStringExtra("channel");
        // ctrl only decides which page onBackPressed opens.
        ctrl = getIntent().getIntExtra("ctrl",0);
        //**************************************************************************************//
        //===================================================================================================//

        //************************* Instantiating Variables **************************************//
        control = new DataControl(getApplicationContext());
        // ptos sizes every calibration array, pts (enabled sample frames) every sample array.
        ptos = control.getPointsCal(idCalRef);
        pts = control.getPointsPls(idSampRef);
        // The connection is closed at once. Each later database method opens and closes its own
        // DataControl.
        control.close();
        txtRoi1 = (EditText)findViewById(R.id.txtRoi1);
        txtRoi2 = (EditText)findViewById(R.id.txtRoi2);
        txtDtLoc = (EditText)findViewById(R.id.txtDtLoc);
        txtPts = (EditText)findViewById(R.id.txtPts);
        txtMethod = (EditText)findViewById(R.id.txtMethod);
        txtChannel = (EditText)findViewById(R.id.txtChannel);
        txtR2c = (EditText)findViewById(R.id.txtR2c);
        txtRMSEC = (EditText)findViewById(R.id.txtRMSEC);
        txtFactors = (TextView)findViewById(R.id.txtFactors);
        seekbar = (SeekBar)findViewById(R.id.seekbar);
        host=(TabHost)findViewById(R.id.host);
        lstViewProp = (ListView)findViewById(R.id.lstViewProp);
        lstViewOutCal = (ListView)findViewById(R.id.lstViewOutCal);
        lstViewOutSamp = (ListView)findViewById(R.id.lstViewOutSamp);
        //**************************************************************************************//
        //=========================================================================================================//

        //*********************Setting Variables in TextViews ************************//
        txtRoi1.setText(roi);
        txtRoi2.setText(roi);
        txtDtLoc.setText(date+" @ "+local);
        txtChannel.setText(canais);
        txtMethod.setText((autoscale)?"Autoscale":"Mean-center");
        // count sets the number of rows in data, sample and domain. It must be at least the number
        // of channel flags equal to 1, or the calc methods index past the arrays.
        count = Tool.SumString(reader);
        // The pattern "(?!^)" splits between every character, so an eight-character reader gives
        // eight one-character strings. channel[0] to channel[7] are read later, so reader needs at
        // least eight characters.
        channel = Tool.ConvertToIntArray(reader.split("(?!^)"));
        // corInfo and conc must exist before computeByChannelCal, which writes them by point
        // index.
        corInfo = new String[ptos];
        conc = new double[ptos][1];
        //*******************************************************************************//
        //============================================================================================================//

        //******************** Custom Tab Settings *************************************//
        host.setup();
        TabHost.TabSpec spec1 = host.newTabSpec("FACTORS");
        spec1.setContent(R.id.tab1);
        spec1.setIndicator("Factors");
        host.addTab(spec1);
        TabHost.TabSpec spec2 = host.newTabSpec("OUTPUT CALIB");
        spec2.setContent(R.id.tab2);
        spec2.setIndicator("Output Calib");
        host.addTab(spec2);
        TabHost.TabSpec spec3 = host.newTabSpec("OUTPUT SAMP");
        spec3.setContent(R.id.tab3);
        spec3.setIndicator("Output Samp");
        host.addTab(spec3);
        host.getTabWidget().setRightStripDrawable(R.drawable.tab_unselected);
        host.getTabWidget().setLeftStripDrawable(R.drawable.tab_unselected);
        sb = new StringBuffer();
        //**********************************************************************************//
        //============================================================================================================//
        //Changing Factors
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // A progress below minimumVal, such as 0, is pushed back to 1. The nested
                // setProgress call comes back into this listener with the corrected value.
                if(progress >= minimumVal)
                {
                    txtFactors.setText(String.valueOf(progress));
                    factor = progress;
                }
                else
                {
                    seekBar.setProgress(minimumVal);
                    txtFactors.setText(String.valueOf(minimumVal));
                    factor = minimumVal;
                }
                // Recomputing on every change keeps R², RMSEC and both output tables matched to
                // the factor shown in txtFactors.
                if(loaded)
                    populaLista();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        //==================================================================================================================//
        //++++++++++++++++++++++++++++++++++++++++ Building Calibration Model ++++++++++++++++++++++++++++++++++++++++++++++++//
        //Export Datas by Channel Calibration
         computeByChannelCal();
        // ===============================================================================================================//
        //-------------------------------------     Predict Sample ------------------------------------------------------------//
        //Export Datas by Channel Sample
            computeByChannelSamp();
        //---------------------------------------------------------------------------------------------------------------//
        //================================================================================================================//
        //Creates and initializes the variables to be used in the calculation/plotting functions
        plotEq = new double[3][1];
        plotData = new SharedPlotData();
        // data[0].length - 1 is ptos - 1 and data.length is count. For example, 3 channels over 10
        // points give min(9, 3) = 3 factors. An empty data array makes data[0] throw here.
        maxFactors = Math.min((data[0].length-1),data.length);
        // With the seekbar capped at maxFactors, no regression can ask for more components than
        // were fitted.
        seekbar.setMax(maxFactors);

        // After the transpose, X is ptos×count with one row per point, matched row for row with
        // conc. The model is fitted once with all maxFactors components, and regressions later
        // take the first factor components.
        pls = new PartialLeastSquaresAnalysis(Tools.Transpose(data),conc,maxFactors,autoscale);

        //***********************************************************************************//
        pY = pls.getComponentProportionY();
        cpY = pls.getCumulativeProportionY();
        pX = pls.getComponentProportionX();
        cpX = pls.getCumulativeProportionX();

        sb.append("Factor Analysis").append("\n");
        // This local list hides the field data for the rest of onCreate. Tools.Transpose(data)
        // above still refers to the field.
        List<Map<String,String>> data = new ArrayList<Map<String,String>>();
        //==============================================================================================================//
        //For to get table values for Factor Analysis
        for (int i=0; i<=pX.length; i++)
        {
            Map<String,String> datum = new HashMap<String,String>(2);
            if(i ==0)
            {
                datum.put("index","#Factor");
                datum.put("dependent","Dependent Proportion");
                datum.put("predictor","Predictor Proportion");
                sb.append("#Factor").append("\t");
                sb.append("Dependent Proportion").append("\t");
                sb.append("Predictor Proportion").append("\n");
            }
            else
            {
                datum.put("index","#"+String.valueOf(i));
                datum.put("dependent",String.format("%.2f",(cpY[i-1]*100)));
                datum.put("predictor",String.format("%.2f",(cpX[i-1]*100)));
                sb.append("#"+String.valueOf(i)).append("\t");
                sb.append(String.format("%.2f",(cpY[i-1]*100))).append("\t");
                sb.append(String.format("%.2f",(cpX[i-1]*100))).append("\n");
            }
            // Each map becomes one ListView row through the matching from/to arrays of the
            // SimpleAdapter.
            data.add(datum);
        }
        //This adapter will be used to populate the ListView with data from props
        SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.list_item_pls_prop,
                new String[] {"index","dependent","predictor"},
                new int[] {R.id.txtIndex,R.id.txtDependent,R.id.txtPredictor});
        //========================================================================================================//
        lstViewProp.setAdapter(adapter);
        // The first computation runs before loaded is set, so the listener cannot rerun it while
        // the screen is still being built.
        populaLista();
        loaded = true;
    }
    //=====================================================================================================//

    private void populaLista() {
        //Creating string to send by Email
        sbs = new StringBuffer();
       //Predict--------------------------------------------------------------------------------//
        lstViewOutSamp.setAdapter(null);
        // The regression uses only the first factor components of the model fitted in onCreate. No
        // refit happens here.
        MultivariateLinearRegression mlr = pls.CreateRegression(factor,autoscale);
        //Compute Linear Regression//
        double[][] predicted = mlr.Compute(Tools.Transpose(data));
        // r2[0] is the coefficient for the single response column.
        double[] r2 = mlr.CoefficientOfDetermination(Tools.Transpose(data), conc, false);
        txtR2c.setText(String.format("%.5f",r2[0]));
        //---------------------//
        double mse = 0;
        // RMSEC is the square root of the mean squared calibration residual. Residuals of 0.1 and
        // -0.3 over 2 points give (0.01 + 0.09) / 2 = 0.05, so RMSEC ≈ 0.2236. With no points the
        // division is 0/0 and gives NaN.
        for (int i = 0; i < conc.length; i++)
        {
                mse += Math.pow((conc[i][0] - predicted[i][0]), 2.0);
        }
        mse = mse/ conc.length;
        rmsec =  Math.sqrt(mse);
        txtRMSEC.setText(String.format("%.5f",(rmsec)));
        //---------------------//

        //**************** Display Result in ListView *******************************************//
        sbs.append("Output Calibration").append("\n");
        // This list hides the field data. The field was already used for predicted and r2 above.
        List<Map<String,String>> data = new ArrayList<Map<String,String>>();
        //This for to get table values for Predict
        for (int i=0; i<=conc.length; i++)
        {
            Map<String,String> datum = new HashMap<String,String>(3);
            if(i ==0)
            {
                datum.put("name","");
                datum.put("cal","Calibration");
                datum.put("predict","Prediction");
                sbs.append("Name").append("\t");
                sbs.append("Calibration").append("\t");
                sbs.append("Prediction").append("\n");
            }
            else
            {
                datum.put("name","#"+index[i-1]);
                datum.put("cal",String.format("%.2f",conc[i-1][0]));
                datum.put("predict",String.format("%.2f",predicted[i-1][0]));
                sbs.append("#"+index[i-1]).append("\t");
                sbs.append(String.format("%.2f",conc[i-1][0])).append("\t");
                sbs.append(String.format("%.2f",predicted[i-1][0])).append("\n");
            }

            data.add(datum);
        }
        //This adapter will be used to populate the ListView with data from props
        SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.list_item_pls_out,
                new String[] {"name","cal","predict"},
                new int[] {R.id.txtName,R.id.txtCal,R.id.txtPredict});
        // Each call builds a new adapter, replacing the previous factor's table.
        lstViewOutCal.setAdapter(adapter);
        //*********************************************************************************//
        //Resgatando dados *****************//
        double t = 0.0, p = 0.0, tp = 0, t2= 0, p2=0;

        // These sums fit the least-squares line of predicted against reference values. For t = p =
        // {1, 2, 3}: n = 3, Σt = Σp = 6, and Σtp = Σt² = Σp² = 14. That gives slope (42 - 36) /
        // (42 - 36) = 1, intercept (6·14 - 6·14) / 6 = 0 and r = 6 / √(6·6) = 1.
        for (int i=0; i<ptos; i++)
        {
                t += conc[i][0];
                p += predicted[i][0];
                tp += conc[i][0]* predicted[i][0];
                t2 += conc[i][0]*conc[i][0];
                p2 += predicted[i][0]*predicted[i][0];
        }

        // The Pearson r of reference against prediction. Math.abs keeps the radicand non-negative.
        // If every reference value is equal, the denominator is zero and r, the slope and the
        // intercept become NaN or infinite.
        double r = (ptos*tp - t*p)/Math.sqrt(Math.abs(ptos*t2-t*t)*Math.abs(ptos*p2-p*p));
        // Slope = (nΣtp - ΣtΣp) / (nΣt² - (Σt)²).
        plotEq[0][0] = (ptos*tp - t*p)/(ptos*t2-t*t);
        // Intercept = (ΣpΣt² - ΣtΣtp) / (nΣt² - (Σt)²), the same denominator as the slope.
        plotEq[1][0] = (p*t2-t*tp)/(ptos*t2-t*t);
        // Stored third so the plot receives slope, intercept and r together in plotData.
        plotEq[2][0] = r;
        //Importando dados no objeto SharedPlotData//
        plotData.setCurva(plotEq);
        //******************************************************************************************//
        //****************************       Criando variaveis globais ******************************//
        app  = (VideoMetrix)getApplicationContext();
        //Predicting samples --------------------------------------------------------------//
        computeRMSEP();
        //-----------------------------------------------------------------------------------//
        //---------------------//
        app.setConc(conc);
        // These results go onto the application object for other screens and are overwritten on
        // every factor change. computeRMSEP, just above, needs app to have been assigned first,
        // because it calls app.setPlsY.
        app.setPls(predicted);
        app.setCorInfo(corInfo);
        app.setDomain(domain);
        app.setRSquared(r2);
        // Sample reference values are cleared here. Sample predictions are stored separately by
        // computeRMSEP.
        app.setConcY(null);
        app.setNome(nome);
        //**************************************************************//
        //--------------------------------------------------------------------------------------------------//
    }

    //=================================================================================================//
    //Utilities
    //=================================================================================================//
    //Método set index
    private void setIndex(String value, int index){this.index[index] = value;}
    //=================================================//
    //setColorCal
    private String getColorCal(String r, String g, String b, int index)
    {
        // A non-numeric string throws NumberFormatException here, which aborts the load. The
        // parsed values stay in the fields for calcChannelCal.
        this.r = Double.parseDouble(r);
        this.g = Double.parseDouble(g);
        this.b = Double.parseDouble(b);

        // The cast truncates, so 200.7 becomes 200 (c8). For example, 255, 128, 0 gives "#ff8000".
        // Values from 0 to 255 give exactly two hex digits each.
        String color = String.format("#%02x%02x%02x", (int) this.r, (int) this.g, (int) this.b);
        // Stored at the same index as the point's column in data, so the colour and the values
        // stay paired.
        this.corInfo[index] = color;
        //Retorna a cor
        return color;
    }
    //==================================================//
    //setColorSamp
    private String getColorSamp(String rS, String gS, String bS, int index)
    {
        // Fills rY, gY and bY, which calcChannelSamp reads next for the same record.
        this.rY = Double.parseDouble(rS);
        this.gY = Double.parseDouble(gS);
        this.bY = Double.parseDouble(bS);
        String color = String.format("#%02x%02x%02x", (int) this.rY, (int) this.gY, (int) this.bY);
        // The index matches the sample's column in sample and its name in nome.
        this.corInfoY[index] = color;
        return color;
    }
    //====================================================//
    //getConc
    private String getConcCal(String value, int index)
    {
        // Also fills the response column used to fit the PLS model and to compute RMSEC.
        conc[index][0] = Double.parseDouble(value);
        return value;
    }
    //===================================================//
    //setName
    private void setName(String value, int index) {nome[index] = value;}
    //===================================================//
    private void computeByChannelCal() //Transforms Data
    {
        // The arrays are sized by ptos from the database count. The loop below writes one column
        // per enabled record, so the enabled records must not outnumber ptos.
        data = new double[count][ptos];
        domain = new String[(count)];
        // geraDominio fills domain, so it must follow the allocation above.
        geraDominio();
        //Preenche o vetor de índices
        index = new String[ptos];
        //**Creating variable to acess DataBase
        control = new DataControl(getApplicationContext());
        // i advances only for enabled records, so disabled records leave no gaps in data, conc,
        // index or corInfo.
        int i = 0;
        //Execuitando comando SQL
        List<DataCal> result = control.getAllCals(idCalRef);

        for(DataCal dC: result)
        {
            // The enabled flag is stored as text, and only the exact string "true" counts. A null
            // value here would throw.
            if (dC.getEnable().equals("true"))
            {
                // The order matters: getColorCal must come before calcChannelCal, because it sets
                // the r, g and b fields that calcChannelCal reads.
                getConcCal(dC.getConc(), i); //---->Concentrações
                setIndex(dC.getIndex(), i); //----->Index
                getColorCal(dC.getR(), dC.getG(), dC.getB(), i); //Parses R,G,B and stores the hex color
                calcChannelCal(i);
                i++;
            }
        }
        // The connection opened above is released once all records are read.
        control.close();
    }
    //++++++++++++++++++++++++++++++++ Calculating Transformation +++++++++++++++++++++++++++++++++//
    private void computeByChannelSamp()
    {
        //**Creating variable to acess DataBase
        control = new DataControl(getApplicationContext());
        int i = 0;
        // Records come from the sample reference chosen on the previous page.
        List<DataPls> result = control.getAllPlsSamp(idSampRef);
        //========================================================================================================//
        txtPts.setText(String.valueOf(pts));
        // Sized by the enabled records (pts); i advances only for those.
        sample = new double[count][pts];
        // concY is created sized to the samples, but only the calibration response is used for
        // fitting.
        concY = new double[pts][1];
        nome = new String[pts];
        corInfoY = new String[pts];
            // Disabled sample records are skipped and take no column.
            for (DataPls dC : result) {
                if (dC.getEnable().equals("true")) {
                    //-----------------------------------------------------------------------------------------------//
                    setName(dC.getName(), i);//Names
                    // setName and getColorSamp must run before calcChannelSamp, which reads rY, gY
                    // and bY.
                    getColorSamp(dC.getR(), dC.getG(), dC.getB(), i);//Parses R,G,B and stores the hex color
                    calcChannelSamp(i);
                    i++;
                    //-----------------------------------------------------------------------------------------------//
                }
            }
            // The connection opened for this method is closed after the loop.
            control.close();
    }
    //++++++++++++++++++++++++++++++++ Calculating Transformation Cal+++++++++++++++++++++++++++++++++//
    private void calcChannelCal(int i)
    {

        // aux is the next free row. Only selected channels take a row, so rows are packed. For
        // example, with only R and H selected, R goes in row 0 and H in row 1.
        int aux = 0;
        if (channel[0] == 1)
        {
            data[aux][i] = r;
            aux++;
        }
        if (channel[1] == 1)
        {
            data[aux][i] = g;
            aux++;
        }
        if (channel[2] == 1)
        {
            data[aux][i] = b;
            aux++;
        }
        ProcessingColor transform = ProcessingColor.FromRgb(r, g, b);

        if (channel[3] == 1)
        {
            data[aux][i] = transform.H;
            aux++;
        }
        if (channel[4] == 1)
        {
            data[aux][i] = transform.S;
            aux++;
        }
        if(channel[5] == 1)
        {
            data[aux][i] = transform.V;
            aux++;
        }
        if(channel[6] == 1)
        {
            data[aux][i] = transform.L;
            aux++;
        }
        if(channel[7] == 1)
        {
            data[aux][i] = transform.I;
            aux++;
        }
    }
    //++++++++++++++++++++++++++++++++ Calculating Transformation Samp+++++++++++++++++++++++++++++++++//
    private void calcChannelSamp(int i)
    {

        // This fills the same rows as calcChannelCal, so each sample column lines up with the
        // model's predictor columns.
        int aux = 0;
        if (channel[0] == 1)
        {
            sample[aux][i] = rY;
            aux++;
        }
        if (channel[1] == 1)
        {
            sample[aux][i] = gY;
            aux++;
        }
        if (channel[2] == 1)
        {
            sample[aux][i] = bY;
            aux++;
        }
        // The same conversion as for calibration points, applied to the sample colour fields.
        ProcessingColor transform = ProcessingColor.FromRgb(rY, gY, bY);

        if (channel[3] == 1)
        {
            sample[aux][i] = transform.H;
            aux++;
        }
        if (channel[4] == 1)
        {
            sample[aux][i] = transform.S;
            aux++;
        }
        if(channel[5] == 1)
        {
            sample[aux][i] = transform.V;
            aux++;
        }
        if(channel[6] == 1)
        {
            sample[aux][i] = transform.L;
            aux++;
        }
        if(channel[7] == 1)
        {
            sample[aux][i] = transform.I;
            aux++;
        }
    }
    //=========================  Compute RMSEP ===========================//
    private void computeRMSEP()
    {
        //New Regression
        MultivariateLinearRegression mlr = pls.CreateRegression(factor,autoscale);
        //Compute Linear Regression//
        double[][] predicted = mlr.Compute( Tools.Transpose(sample));
        //**************** Display Result in ListView and send text to email *******************************************//
        sbs.append("Output Sample").append("\n");
        // Despite the method name, no error value is computed here. It only predicts the samples
        // with the current factor count and fills the sample table and sbs.
        List<Map<String,String>> data = new ArrayList<Map<String,String>>();
        //This for to get table values for Predict
        for (int i=0; i<=concY.length; i++)
        {
            // Row 0 is the header. Row i shows its position as "#i-1", the sample name and the
            // prediction, while the email text uses the name instead of the position.
            Map<String,String> datum = new HashMap<String,String>(3);
            if(i ==0)
            {
                datum.put("name","");
                datum.put("conc","Time");
                datum.put("predict","Prediction");
                sbs.append("Name").append("\t");
                sbs.append("---").append("\t");
                sbs.append("Prediction").append("\n");
            }
            else
            {
                // The ListView label is the zero-based position, for example "#0" for the first
                // enabled sample.
                datum.put("name","#"+String.valueOf((i-1)));
                datum.put("conc",nome[i-1]);
                datum.put("predict",String.format("%.2f",predicted[i-1][0]));
                sbs.append("#"+nome[i-1]).append("\t");
                sbs.append("---").append("\t");
                sbs.append(String.format("%.2f",predicted[i-1][0])).append("\n");
            }
            data.add(datum);
        }
        //This adapter will be used to populate the ListView with data from props
        SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.list_item_pls_out,
                new String[] {"name","conc","predict"},
                new int[] {R.id.txtName,R.id.txtCal,R.id.txtPredict});
        // This replaces the adapter that populaLista cleared at its start.
        lstViewOutSamp.setAdapter(adapter);
        //*********************************************************************************//
        //Resgatando dados *****************//
        app.setPlsY(predicted);
        //******************************************************************************************//
    }

        //Salvar Dados no banco de dados
    public void saveClick(View v)
    {
            //Alerta para inserir o nome da aplicação
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // The text entered becomes the tip of the saved record.
        alert.setTitle("Please enter a tip name");
        // The field is final so the OK listener can read its text after the dialog closes.
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        alert.setView(input);
        // The save happens only on OK. Cancel just dismisses the dialog.
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //**Creating variable to acess DataBase
                    control = new DataControl(getApplicationContext());
                    //******Saving PLS sample record
                    DataSavPlsSamp dsp = new DataSavPlsSamp();
                    // The record keeps the references, channel string, settings and point count.
                    // The chosen factor count and the predictions are not part of it.
                    dsp.setRefCal(idCalRef);
                    dsp.setRefSamp(idSampRef);
                    dsp.setChannel(reader);
                    dsp.setLocal(local);
                    dsp.setDate(date);
                    dsp.setSize(roi);
                    dsp.setAuto(String.valueOf(autoscale));
                    dsp.setPtos(String.valueOf(pts));
                    dsp.setTip(input.getText().toString());
                    // The success message is shown right after addSavPlsSamp returns, before the
                    // connection is closed.
                    control.addSavPlsSamp(dsp);
                    MessageBox("Success on saving data!");
                    control.close();
                }
            });
       alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
       {
            public void onClick(DialogInterface dialog, int whichButton) {
               // Closing the dialog writes nothing to the database.
               dialog.cancel();
            }
       });
       alert.show();
    }
    //*******************************************************//
    public void addClick(View v)
    {
        // The value is clamped to maxFactors. If the value does not change, setProgress does not
        // call the listener, so nothing is recomputed.
        factor = factor + 1;

        if(factor > maxFactors)
            factor = maxFactors;
        // setProgress calls the seekbar listener, which updates the label and reruns populaLista.
        seekbar.setProgress(factor);
    }
    public void delClick(View v)
    {
        // Clamped to minimumVal, so the button can never go below one factor.
        factor = factor -1;

        if(factor < minimumVal)
            factor = minimumVal;
        seekbar.setProgress(factor);
    }

    /**
     * Opens MultiPlsPlot with the fitted-line values from the most recent populaLista.
     */
    public void plotClick(View v)
    {
        //*********************** Inicializando Segundo ActivityPlot ******************//
        Intent myIntent = new Intent(getApplicationContext(), MultiPlsPlot.class);
        //===========================================================================//
        //=========Inicializando variáveis a ser recebida na segunda activity========//
        Bundle mBundle = new Bundle();
        // plotData already holds plotEq as set by setCurva in populaLista, so the plot reflects
        // the current factor count.
        mBundle.putParcelable("data", plotData);
        //=========================================================//
        //Inicializando Valores da segunda atividade ==============//
        myIntent.putExtras(mBundle);
        // The plot page receives the flag value 2.
        myIntent.putExtra("flag",2);
        //=========================================================//
        //Inicializando Atividade ================================//
        startActivity(myIntent);
    }
    //-------------------------------------------------------------------------------------//
    public void emailClick(View v)
    {
        // The network is checked first, then the stored address. Each failure shows its own
        // message.
        if(Tool.isNetworkOnline(getApplicationContext()))
        {
            String data = "";
            String email = "";
            // A missing address yields "", which is rejected by the validity check below.
            SharedPreferences prefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
            email = prefs.getString("email","");
            // An address that fails validation stops the send before the body is built.
            if(Tool.isEmailValid(email))
            {
                try
                {
                    // The header fields are read from the text views, so they show the values
                    // currently on screen.
                    data += "Channels: "+txtChannel.getText().toString()+"\n";
                    data += "Size: "+roi+"x"+roi+"\n";
                    data += "Local: "+local+"\n";
                    data += "Date: "+date+"\n";
                    data += "Method: "+txtMethod.getText().toString()+"\n\n";
                    data += "Data Analysis"+"\n";
                    data += "Factors: "+txtFactors.getText().toString()+"\n";
                    data += "R2 Calibration: "+txtR2c.getText().toString()+"\n";
                    data += "RMSEC: "+txtRMSEC.getText().toString()+"\n";
                    //Email message----->Recebe Tabela Factor, Predict & Predict Sample
                    data += sb.toString();
                    data += sbs.toString();



                // The reply comes back on the UI thread when the post ends; "Ok" in it counts
                // as sent.
                final String to = email;
                // The subclass only handles the reply. The post itself is done by HttpAsyncTask.
                HttpAsyncTask task = new HttpAsyncTask()
                {
                    @Override
                    protected void onPostExecute(String reply)
                    {
                        // Any reply without "Ok" is shown to the user as it stands.
                        if (reply.contains("Ok"))
                        {
                            MessageBox("Email sent to "+to);
                        }
                        else
                        {
                            MessageBox(reply);
                        }
                    }
                };
                //(1) - URL do script
                //(2) - Destinatário
                //(3) - Assunto
                //(4) - Corpo da mensagem
                task.execute("https://mailer.example/enviaInfo.php",email,"Multivariate PLS Sampling Info",data);
                //----------------------------------------------------------------------------//
                //Allow network operation on the main thread
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                // The policy applies to the main thread from this point onward, not only to this
                // send.
                StrictMode.setThreadPolicy(policy);
                //-----------------------------------------------------------------------------//
                }catch(Exception ex){MessageBox(ex.getMessage());}
            }
            else //--->Informar uma conta de email válida
                MessageBox("Please go to Settings and inform email account!");
        }
        else //----->Informar uma conexão de rede válida
            MessageBox("Please check your network connection!");
    }
    //-----------------------------Utilities------------------------------------------------//
    private void geraDominio()
    {
        // Labels follow the same order as the rows in data and sample. For example, with the flags
        // for R, B and V set, domain is {"R", "B", "V"}.
        int j = 0;
        if(channel[0] == 1)
        {
            domain[j] = "R";
            j++;
        }
        if(channel[1] == 1)
        {
            domain[j] = "G";
            j++;
        }
        if(channel[2] == 1)
        {
            domain[j] = "B";
            j++;
        }
        if(channel[3] == 1)
        {
            domain[j] = "H";
            j++;
        }
        if(channel[4] == 1)
        {
            domain[j] = "S";
            j++;
        }
        if(channel[5] == 1)
        {
            domain[j] = "V";
            j++;
        }
        if(channel[6] == 1){
            domain[j] = "L";
            j++;
        }
        if(channel[7] == 1)
        {
            domain[j] = "I";
            j++;
        }
    }
    //=======================================================================//
    //Message show
    private void MessageBox(String msg){Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();}

    //=============================================================================//
    public void print2D(String name, double[][] data)
    {
        // Output goes into sb, the factor-table buffer, so anything printed becomes part of the
        // email body.
        String aux;
        StringBuffer hold = new StringBuffer();
        // The pattern "#.####" prints up to four decimals with no trailing zeros, so 0.5 prints as
        // "0.5" and 1.23456 as "1.2346".
        DecimalFormat df = new DecimalFormat("#.####");
        // The header gives the name and the dimensions. An empty outer array throws on data[0].
        hold.append(name+": "+data.length+" X "+data[0].length);
        sb.append(aux = hold.toString()).append("\t\n");
        String n = "\n";

        //For para dados x e y
        for (int i = 0; i < data.length; i++)
        {
            for (int j = 0; j < data[0].length; j++)
            {
                hold = new StringBuffer();
                hold.append(String.valueOf(df.format(data[i][j])));
                aux = hold.toString();
                sb.append(aux).append("\t");
            }
            sb.append(n);
        }
    }

    @Override
    public void onBackPressed() {
        // The super call finishes this activity before the results are cleared and the next page
        // starts.
        super.onBackPressed();
        VideoMetrix app = (VideoMetrix)getApplicationContext();
        // The application-wide results published by populaLista are invalidated before leaving.
        app.invalidate();
        //**************************************************//
        //Verifica retorno
        if(ctrl == 1)
        {
            // ctrl 1 returns to MultiPlsSampPage and ctrl 0 to MultiPlsCalibResult. Any other
            // value opens MultiPlsSavedPage.
            Intent myIntent = new Intent(getApplicationContext(),MultiPlsSampPage.class);
            startActivity(myIntent);
        }
        else if(ctrl == 0)
        {
            Intent myIntent = new Intent(getApplicationContext(),MultiPlsCalibResult.class);
            startActivity(myIntent);
        }
        else
        {
            Intent myIntent = new Intent(getApplicationContext(),MultiPlsSavedPage.class);
            startActivity(myIntent);
        }
    }
}
