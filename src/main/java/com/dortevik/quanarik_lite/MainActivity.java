/*
 * Runs a flashlight screen that keeps the camera flash lit steadily or blinking, with two
 * switchable themes of images and sounds. onCreate checks for a flash, opens the camera, applies a
 * theme and starts the torch. The toggle button then alternates between turnOnFlash, which starts
 * a worker thread that reads the seek bar to pick a mode, and turnOffFlash, which stops that
 * thread and darkens the flash. The UI thread and the worker share the volatile isFlashOn flag and
 * the camera, and images and sounds follow isFlashOn and the static themeId.
 */
package com.dortevik.quanarik_lite;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

public class MainActivity extends Activity {
    Button btnSwitch;
    SeekBar seekBar;
    RelativeLayout relativeLayout;

    /**
     * Starts true because onCreate lights the torch at once; the worker loop polls it, and
     * volatile makes a change from the UI thread visible there.
     */
    private volatile boolean isFlashOn = true;
    private boolean hasFlash;
    /**
     * Static, so the chosen theme survives recreation of the screen; setMyTheme flips it between 0
     * and 1 as an index into themes.
     */
    static int themeId = 0;

    MediaPlayer mp;
    Camera camera;
    Camera.Parameters parameters;
    Thread flashThread;

    //Параметры определения свайпа по экрану
    float downTouchX;
    float downTouchY;

    /**
     * Built once by loadTheme and shared by every instance; its indexes 0 and 1 match the two
     * values of themeId.
     */
    static Theme[] themes;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        hasFlash = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        //Проверка на поддержку телефоном фонарика
        if (!hasFlash) {
            // Without a flash none of the views, the camera or the thread are set up, and the
            // dialog can only be left through Ok, which closes the activity.
            new AlertDialog.Builder(MainActivity.this)
                    .setTitle("Ошибка")
                    .setMessage("Ваше устройство не поддерживает работу с вспышкой!")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // закрываем программу
                            MainActivity.this.finish();
                        }
                    }).show();
        }
        else {
            // Must run before setMyTheme and turnOnFlash, which index into themes.
            loadTheme();

            //Инициализация кнопки-тумблера, ползунка и заднего фона
            btnSwitch = findViewById(R.id.btnSwitch);
            seekBar = findViewById(R.id.seekBar);
            relativeLayout = findViewById(R.id.activity_main);

            //Создаем слушатель свайпа по экрану
            relativeLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        downTouchX = event.getX();
                        downTouchY = event.getY();
                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        // A swipe counts when the finger ends less than 100 px above or below
                        // where it went down and travels more than half the layout width in either
                        // direction; e.g. width 1080 gives 540, so down at (100, 500) and up at
                        // (700, 560) switches the theme, while up at (700, 650) does not.
                        if ((downTouchY - 100 < event.getY() && downTouchY + 100 > event.getY())
                                && Math.abs(event.getX() - downTouchX) > relativeLayout.getWidth() / 2)
                        {
                            setMyTheme();
                        }
                    }
                    // Returning true claims the gesture from ACTION_DOWN on, so the layout also
                    // receives the matching ACTION_UP.
                    return true;
                }
            });

            //Инициализация фонарика, вкл вспышки.
            getCamera();
            // themeId is 0 on first launch, so this first flip shows theme 1, and a recreated
            // screen flips the kept value again; turnOnFlash then starts the loop with isFlashOn
            // still true.
            setMyTheme();
            turnOnFlash();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the torch loop and frees the camera, so a recreated screen can open it again.
        isFlashOn = false;
        // flashThread stays null only on the no-flash path, where turnOnFlash never ran.
        if (flashThread != null)
            stopFlashThread();
        if (camera != null)
            camera.release();
    }

    // Получение объекта Camera
    private void getCamera() {
        // Opens the camera once; if open or getParameters throws, camera or parameters stays null,
        // and doOnFlash and doOffFlash then do nothing.
        if (camera == null) {
            try {
                camera = Camera.open();
                parameters = camera.getParameters();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadTheme() {
        if (themes == null) {

            // Constructor order is sound on, sound off, background, button on, button off, thumb
            // on, thumb off.
            themes = new Theme[2];
            themes[0] = new Theme(R.raw.light_switch_on, R.raw.light_switch_off, R.drawable.background_old,
                    R.drawable.btn_switch_on, R.drawable.btn_switch_off, R.drawable.old_thumb_on, R.drawable.old_thumb_off);
            // This theme plays the same sound for switching on and off.
            themes[1] = new Theme(R.raw.modern_sound, R.raw.modern_sound, R.drawable.modern_background,
                    R.drawable.remodern_on, R.drawable.remodern_off, R.drawable.modern_thumb_on, R.drawable.modern_thumb_off);
        }
    }

    //Переключение на другую тему
    private void setMyTheme() {

        if (themeId == 0)
            themeId = 1;
        else
            themeId = 0;

        toggleButtonImage();
        relativeLayout.setBackgroundResource(themes[themeId].getBackgroundId());
    }

    //Обработка нажатия кнопки-тумблера. Включает или выключает фонарик
    public void onClickSwitch(View view) {
        // The flag flips first because both branches pick images and sound from the new value, and
        // the worker loop exits only once it reads false.
        isFlashOn = !isFlashOn;

        if (isFlashOn)
            turnOnFlash();
        else
            turnOffFlash();
    }

    //Включение вспышки
    private void turnOnFlash() {
        flashThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Tracks whether steady mode has already lit the torch, so mode 0 calls doOnFlash
                // once rather than on every pass; blink modes clear it so a return to 0 lights the
                // torch again.
                boolean isFlashConst = false;

                // The loop ends when onClickSwitch or onDestroy clears isFlashOn. In steady mode it
                // spins without sleeping until then.
                while(isFlashOn)
                {
                    try
                    {
                        // The seek bar is read from this worker thread on each pass, so moving the
                        // slider changes the mode within one blink cycle.
                        switch (seekBar.getProgress())

                        {
                            case 0:
                                if (!isFlashConst)
                                {
                                    doOnFlash();
                                    isFlashConst = true;
                                }
                                break;
                            // Blink modes 1 to 10 hold the flash on and then off for 550 - 50 ×
                            // progress ms each; e.g. progress 3 gives 400 ms on and 400 ms off, an
                            // 800 ms cycle.
                            case 1:
                                doOnFlash();
                                Thread.sleep(500);
                                doOffFlash();
                                Thread.sleep(500);
                                isFlashConst = false;
                                break;
                            case 2:
                                doOnFlash();
                                Thread.sleep(450);
                                doOffFlash();
                                Thread.sleep(450);
                                isFlashConst = false;
                                break;
                            case 3:
                                doOnFlash();
                                Thread.sleep(400);
                                doOffFlash();
                                Thread.sleep(400);
                                isFlashConst = false;
                                break;
                            case 4:
                                doOnFlash();
                                Thread.sleep(350);
                                doOffFlash();
                                Thread.sleep(350);
                                isFlashConst = false;
                                break;
                            case 5:
                                doOnFlash();
                                Thread.sleep(300);
                                doOffFlash();
                                Thread.sleep(300);
                                isFlashConst = false;
                                break;
                            case 6:
                                doOnFlash();
                                Thread.sleep(250);
                                doOffFlash();
                                Thread.sleep(250);
                                isFlashConst = false;
                                break;
                            case 7:
                                doOnFlash();
                                Thread.sleep(200);
                                doOffFlash();
                                Thread.sleep(200);
                                isFlashConst = false;
                                break;
                            case 8:
                                doOnFlash();
                                Thread.sleep(150);
                                doOffFlash();
                                Thread.sleep(150);
                                isFlashConst = false;
                                break;
                            case 9:
                                doOnFlash();
                                Thread.sleep(100);
                                doOffFlash();
                                Thread.sleep(100);
                                isFlashConst = false;
                                break;
                            case 10:
                                doOnFlash();
                                Thread.sleep(50);
                                doOffFlash();
                                Thread.sleep(50);
                                isFlashConst = false;
                                break;
                            // Progress outside 0 to 10 leaves the flash as it is and loops again.
                            default:
                                break;
                        }
                    }
                    catch (InterruptedException e)
                    {
                        // Catching inside the loop means an interrupt only cuts the current sleep
                        // short; the loop then rechecks isFlashOn and ends only if it has been
                        // cleared.
                        e.printStackTrace();
                    }

                }
            }
        });

        // The blink loop runs off the UI thread so the sleeps do not block input. Every call here
        // starts a new thread; turnOffFlash has ended the previous one.
        flashThread.start();

        // isFlashOn is true here, so the on images and the on sound are chosen.
        toggleButtonImage();
        playSound();
    }

    private void doOnFlash()
    {
        if (camera != null && parameters != null) {
            // The current parameters are fetched again on each call before the flash mode is
            // changed and written back.
            parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
            camera.startPreview();
        }
    }

    private void doOffFlash()
    {
        if (camera != null && parameters != null) {
            parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            camera.stopPreview();
        }
    }

    private void turnOffFlash()
    {
        // Runs after onClickSwitch cleared isFlashOn, so the off sound and off images are chosen.
        playSound();
        toggleButtonImage();

        stopFlashThread();
        // Runs after the worker has ended, so the flash stays dark even if the last pass had just
        // switched it on.
        doOffFlash();
    }

    // Wakes the loop from its sleep and waits until it has seen isFlashOn cleared and ended.
    private void stopFlashThread()
    {
        flashThread.interrupt();
        try {
            // join blocks the UI thread until the worker returns, so no blink pass touches the
            // camera after this, which onDestroy relies on before releasing it.
            flashThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // Смена фоновых изображений кнопок вкл/выкл
    private void toggleButtonImage(){
        // Each theme has separate on and off images for both the button background and the seek
        // bar thumb.
        if(isFlashOn)
        {
            btnSwitch.setBackgroundResource(themes[themeId].getResBtnOnId());
            seekBar.setThumb(getResources().getDrawable(themes[themeId].getSeekBarThumbOnId()));
        }else{
            btnSwitch.setBackgroundResource(themes[themeId].getResBtnOffId());
            seekBar.setThumb(getResources().getDrawable(themes[themeId].getSeekBarThumbOffId()));
        }
    }

    // проигрывание звука
    private void playSound(){
        if(isFlashOn){
            // A new player is created on every call and released by its own completion listener
            // once that sound ends; mp keeps only the latest one.
            mp = MediaPlayer.create(getApplicationContext(), themes[themeId].getSoundOnId());
        }else{
            mp = MediaPlayer.create(getApplicationContext(), themes[themeId].getSoundOffId());
        }
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });

        mp.start();
    }
}
