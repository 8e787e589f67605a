package com.alsaza.haierkongtiao.unlock;

import android.os.Handler;

import com.alsaza.haierkongtiao.util.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Runs one unlock exchange over a socket on its own thread: query, build and send the unlock
 * frame, compare the reply with the expected frame, then send a result code to the handler.
 */
public class UnlockThread implements Runnable {

    private Handler handler;

    private String scancode; //当前扫描的pcb码
    private String orgCode; //设备机身码
    private int unlockType; //解锁方式（0-永久，1-试用）
    private int unlockDay; //解锁天数、------若是解锁方式为永久，则不考虑此项-----
    private String pyear; //保内年
    private String pmonth; //保内月
    private String pdate; //保内日

    /**
     * 解锁标志，1：需要解锁，0：已永久解锁
     */
    private int isChange = 0;

    private static final byte[] QUERY_ = {(byte) 0x66, (byte) 0xAA, //帧头
            (byte) 0x0E, //长度（长度不含帧头、校验位）
            (byte) 0x5A, //命令
            (byte) 0x00, //
            (byte) 0x00, //
            (byte) 0x00, //
            (byte) 0x00, //
            (byte) 0x00, //
            (byte) 0x00, //
            (byte) 0x00, //
            (byte) 0x00, //
            (byte) 0x78, //
            (byte) 0x01,}; //

    private static final byte[] QUERY_FLAG = {(byte) 0x77, (byte) 0xBB, //帧头
            (byte) 0x0E, //长度（长度不含帧头、校验位）
            (byte) 0x5A, //命令
    };

    /**
     * Per-instance buffer that run() overwrites in place, so one instance serves one exchange.
     * Bytes 12 and 13 hold the checksum.
     */
    private byte[] UNLOCK_ = new byte[]{(byte) 0x66, (byte) 0xAA, //帧头
            (byte) 0x0E, //长度（长度不含帧头、校验位）
            (byte) 0x13, //命令
            (byte) 0x00, //未修改机身码前要全部为00
            (byte) 0x00, //
            (byte) 0x00, //
            (byte) 0xFF, //解锁天数高字节
            (byte) 0xFF, //解锁天数低字节
            (byte) 0x62, //密码
            (byte) 0x04, //密码
            (byte) 0x00, //保留，默认填00
            (byte) 0x00, //校验高位，计算方法见程序
            (byte) 0x00,};//校验低位

    private byte[] UNLOCK1_ = new byte[]{(byte) 0x66, (byte) 0xAA, //帧头
            (byte) 0x0E, //长度（长度不含帧头、校验位）
            (byte) 0x13, //命令
            (byte) 0x00, //未修改机身码前要全部为00
            (byte) 0x00, //
            (byte) 0xFF, //
            (byte) 0xFF,
            (byte) 0xFF,
            (byte) 0xFF,
            (byte) 0xFF,
            (byte) 0x00, //保留，默认填00
            (byte) 0x2C, //校验高位（0x2C）
            (byte) 0x06,};//校验低位（0x06）

    /**
     * Expected reply to the unlock frame. Bytes 4 to 11 are copied from UNLOCK_ and the checksum
     * is recomputed, because the header bytes differ from the sent frame.
     */
    private byte[] LOCK_STATUS1 = new byte[]{(byte) 0x77, (byte) 0xBB, //帧头
            (byte) 0x0E, //长度（长度不含帧头、校验位）
            (byte) 0x13, //命令
            (byte) 0x00, //未修改机身码前要全部为00
            (byte) 0x00, //
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,//
            (byte) 0x00,//
            (byte) 0x00,//
            (byte) 0x00,//保留，默认填00
            (byte) 0x00,//校验高位
            (byte) 0x00,//校验低位
    };

    private static final byte[] LOCK_STATUS = new byte[]{(byte) 0xFF,
            (byte) 0xFF, //
    };

    /**
     * If query reply bytes 4 to 6 equal these, the fixed UNLOCK1_ frame is sent.
     */
    private byte[] LOCK_STATUS2 = new byte[]{ //
            (byte) 0x00, //未修改机身码前要全部为00
            (byte) 0x00, //
            (byte) 0xFF, //
    };

    //查询是否已成功
    private boolean querySuccess = true;

    /**
     * Result code for the handler. It stays 0 when socket.isConnected() is false, because no
     * branch sets it.
     */
    private int message;

    public UnlockThread(Handler handler, String code, int unlockType, int unlockDay,
                        String orgCode, String pyear, String pmonth, String pdate, int isChange) {
        System.out.println("---code" + code);
        this.handler = handler;
        this.scancode = code;
        this.orgCode = orgCode;
        this.unlockType = unlockType;
        this.unlockDay = unlockDay;
        this.pyear = pyear;
        this.pmonth = pmonth;
        this.pdate = pdate;
        this.isChange = isChange;
    }

    /**
     * 开始解锁
     */
    public void startUnlock() {
        // Each call starts a new thread on this same instance and its shared frame buffers.
        Thread t = new Thread(this);
        t.start();
    }

    @Override
    public void run() {
        System.out.println("@@@@@@@@@@@@@@ start unlocking");
        Socket socket = null;
        OutputStream out = null;
        InputStream in = null;
        byte[] urlBack = null; //连接wifi模块之后返回的数据
        try {
            String ip = Constants.UNLOCK_SERVER_IP;
            int port = Constants.UNLOCK_SERVER_PORT;
            socket = new Socket(ip, port);//创建socket
            out = socket.getOutputStream();
            in = socket.getInputStream();

            if (socket.isConnected()) {
                //先发送查询的命令
                if (!socket.isOutputShutdown()) {
                    out.write(QUERY_);
                    out.flush();
                }
                //等待查询的返回信息（查询该条PCB是否已更换）将返回信息放到返回的byte数据数组中
                byte[] backQueryData = null;
                // Polls every 500 ms, at most 10 times. If nothing arrives, the empty reply fails
                // the length check below.
                for (int i = 0; i < 10; i++) {
                    Thread.sleep(500);
                    backQueryData = new byte[in.available()];
                    if (backQueryData.length != 0) {
                        break;
                    }
                    if (i == 12) {
                        message = Constants.MSG_UNLOCK_QUERY_ERROR1;
                        throw new Throwable("my exception");
                    }
                }

                // Sized again because more of the reply may have arrived after the poll.
                backQueryData = new byte[in.available()];
                in.read(backQueryData);

                // The reply must be at least 14 bytes so that indexes 4 to 10 exist.
                if (backQueryData.length > 13) {
                    if ((backQueryData[4] == LOCK_STATUS2[0]) && (backQueryData[5] == LOCK_STATUS2[1]) && (backQueryData[6] == LOCK_STATUS2[2])) {
                        //--------未更换此PCB-------------
                        //永久解锁
                        for (int i = 0; i < UNLOCK1_.length; i++) {
                            // Both arrays are 14 bytes, so the whole fixed frame, checksum
                            // included, replaces UNLOCK_.
                            UNLOCK_[i] = UNLOCK1_[i];
                        }
                    } else {
                        //----若是已更换了此PCB--------
                        //WIFI模块的硬件码
                        UNLOCK_[4] = backQueryData[4]; //----------各个参数存放的位置，见协议---
                        // Hardware code and password bytes come from the query reply, the day
                        // count from unlockType, and the checksum is recomputed last.
                        UNLOCK_[5] = backQueryData[5];
                        UNLOCK_[6] = backQueryData[6];
                        if(unlockType == 0){
                            //若是永久解锁，解锁天数则全部填FF
                            UNLOCK_[7] = (byte)0xFF; //解锁天数高字节
                            UNLOCK_[8] = (byte)0xFF; //解锁天数低字节
                        }else{
                            //若是试用解锁，解锁天数则不全部为FF
                            byte[] dayData = intToByteArray(unlockDay);
                            UNLOCK_[7] = dayData[1]; //解锁天数高字节
                            UNLOCK_[8] = dayData[0]; //解锁天数低字节
                        }
                        UNLOCK_[9] = backQueryData[9]; //密码
                        UNLOCK_[10] = backQueryData[10]; //密码
                        UNLOCK_[11] = 0x00; //保留，默认填00
                        UNLOCK_ = getCheckBit(UNLOCK_);
                    }
                    //构建解锁成功之后机器应返回的信息，数据取自UNLOCK_
                    LOCK_STATUS1[4] = UNLOCK_[4];
                    LOCK_STATUS1[5] = UNLOCK_[5];
                    LOCK_STATUS1[6] = UNLOCK_[6];
                    LOCK_STATUS1[7] = UNLOCK_[7];
                    LOCK_STATUS1[8] = UNLOCK_[8];
                    LOCK_STATUS1[9] = UNLOCK_[9];
                    LOCK_STATUS1[10] = UNLOCK_[10];
                    LOCK_STATUS1[11] = UNLOCK_[11];
                    LOCK_STATUS1 = getCheckBit(LOCK_STATUS1);
                } else {
                    message = Constants.MSG_UNLOCK_FAIL;
                    throw new Throwable("my exception");
                }

                for (int i = 0; i < UNLOCK_.length; i++) {
                    String s = Integer.toHexString(UNLOCK_[i]);
                    System.out.println("----------" + i + ">" + s); //-----拼装好的UNLOCK------

                }
                //获取到机身码之后，发送解锁的命令
                if (!socket.isOutputShutdown()) {
                    out.write(UNLOCK_);
                    out.flush();
                }
                //等待解锁的返回信息，每次500毫秒
                System.out.println("----------------------");
                // i also advances in the else branch, so this waits at most 6 times 500 ms. An
                // empty reply then fails the length check and gives MSG_UNLOCK_FAIL.
                for (int i = 0; i < 12; i++) {
                    Thread.sleep(500);
                    urlBack = new byte[in.available()];
                    if (urlBack.length != 0) {
                        break;
                    } else {
                        if (++i == 12) {
                            message = Constants.MSG_UNLOCK_QUERY_ERROR1;
                            throw new Throwable("my exception");
                        }
                    }
                }
                //获取返回的数据
                urlBack = new byte[in.available()];
                in.read(urlBack);
                if (urlBack.length > 13) {
                    //校验解锁返回的数据
                    for (int i = 0; i < urlBack.length; i++) {
                        String s = Integer.toHexString(urlBack[i]);
                        System.out.println("----------" + i + ">" + s);
                        // Every byte must match. A reply longer than 14 bytes indexes past
                        // LOCK_STATUS1, and the exception branch reports MSG_UNLOCK_FAIL.
                        if (LOCK_STATUS1[i] != urlBack[i]) {
                            System.out.println("---------->失败");
                            message = Constants.MSG_UNLOCK_FAIL;
                            throw new Throwable("my exception");
                        }
                    }
                    message = Constants.MSG_UNLOCK_SUCCESS;
                } else {
                    message = Constants.MSG_UNLOCK_FAIL;
                    throw new Throwable("my exception");
                }
            }

        } catch (Exception e) {
            // I/O errors and interruptions override any earlier code with MSG_UNLOCK_FAIL.
            message = Constants.MSG_UNLOCK_FAIL;
            e.printStackTrace();
        } catch (Throwable e) {
            // The Throwables thrown above set message first, so that code is kept.
            e.printStackTrace();
        } finally {
            //#############最后还需要将是否成功的消息发给handler############
            if (socket != null) {
                try {
                    // Closing the socket also closes its streams.
                    socket.close();
                    out.close();
                    in.close();
                    System.out.println("finally ,close socket");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Sent from finally so that failures reach the handler as well as success.
            handler.sendEmptyMessage(message);
        }
    }

    /**
     * @param bytes
     * @description: 计算前12个byte的校验和，并将byte[12]-byte[13]的数据修改为校验数据
     * @return: 返回操作后的byte[]
     */
    public byte[] getCheckBit(byte[] bytes) {
        //计算校验数据
        //首先将byte数组转为int 数组，因为byte是-128-127，每次计算为负值，失去原来的数值大小，所以先转
        int[] ints = new int[bytes.length];
        // Masks each byte to 0..255 so that 0xFF adds 255 and not -1.
        for (int i = 0; i < bytes.length; i++) {
            ints[i] = bytes[i] & 0xff;
        }

        int sum = 0;
        // Sums bytes 0 to 11 and writes the low byte to index 12 and the high byte to 13. The
        // array must have at least 14 bytes and is changed in place. For UNLOCK1_:
        // 0x66+0xAA+0x0E+0x13+5*0xFF = 1580 = 0x062C, which gives 0x2C and then 0x06. The maximum
        // sum, 12*255 = 3060, fits in 16 bits.
        for (int i = 0; i < 12; i++) {
            sum += ints[i];
        }
        byte[] intByte = intToByteArray(sum);
        bytes[12] = intByte[1];
        bytes[13] = intByte[0];

        return bytes;
    }

    /**
     * @description-说明:将int转为byte数组
     */
    public static byte[] intToByteArray(int a) {
        // Keeps only the low 16 bits, high byte first. For example, 0x1234 gives {0x12, 0x34} and
        // 70000 gives {0x11, 0x70}.
        return new byte[]{
                (byte) ((a >> 8) & 0xFF),
                (byte) (a & 0xFF)
        };
    }

}
