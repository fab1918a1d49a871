# Stand-ins for the outside HTTP servers the program calls (not the real products): the map server
# (image export, grid control), the geocoder, the storage service and the SMS gateway. Standard library only.
import email.parser, json, os, struct, threading, uuid, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse, parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
SEPS = {1: ',', 2: ' ', 3: '\t'}
controls, uploads, batches, messages = {}, {}, {}, []
# storage-service download tasks, started by the download links: taskId -> status
tasks = {}
# the parameters each download link of the program must carry (a vector link also has pacID and wkt, either may be empty)
DOWNLOADS = {'fileDataDownload': ('fileLogicalID',), 'vectorDataDownloadByPacID': ('dataSetID', 'type')}


def gazetteer():
    places = {}
    with open(os.path.join(HERE, 'gazetteer.txt'), encoding='utf-8') as f:
        for line in f:
            name, lon, lat = line.rstrip('\n').split('\t')
            places[name] = (lon, lat)
    return places


def png(width, height):
    """A blank white PNG of the given size."""
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    raw = b''.join(b'\0' + b'\xff' * (width * 3) for _ in range(height))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def multipart(handler, body):
    msg = email.parser.BytesParser().parsebytes(
        b'Content-Type: ' + handler.headers['Content-Type'].encode() + b'\r\n\r\n' + body)
    parts = {}
    for part in msg.get_payload():
        parts[part.get_param('name', header='content-disposition')] = part.get_payload(decode=True)
    return parts


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def reply(self, code, body, ctype='application/json;charset=UTF-8'):
        if not isinstance(body, bytes):
            body = (body if isinstance(body, str) else json.dumps(body, ensure_ascii=False)).encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def body(self):
        return self.rfile.read(int(self.headers.get('Content-Length') or 0))

    def route(self, method):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        parts = [p for p in url.path.split('/') if p]
        # map server
        if method == 'GET' and len(parts) == 3 and parts[0] == 'vmap' and parts[2] == 'export':
            box = [float(v) for v in query.get('bbox', '0,0,256,256').split(',')]
            width = max(1, min(1024, int(abs(box[2] - box[0])) or 256))
            height = max(1, min(1024, int(abs(box[3] - box[1])) or 256))
            return self.reply(200, png(width, height), 'image/png')
        if method == 'POST' and len(parts) == 3 and parts[0] == 'vmap' and parts[2] == 'setControl':
            control = json.loads(self.body() or b'{}').get('control')
            if control is None:
                return self.reply(400, {'success': False, 'message': 'control missing'})
            cid = uuid.uuid4().hex
            controls[cid] = {'table': parts[1], 'control': control}
            return self.reply(200, {'success': True, 'id': cid})
        if method == 'GET' and parts[:2] == ['vmap', 'control'] and len(parts) == 3:
            return self.reply(200, controls[parts[2]]) if parts[2] in controls else self.reply(404, {})
        # geocoder
        if method == 'POST' and url.path.endswith('rest/geocode/upload'):
            form = multipart(self, self.body())
            if 'file' not in form:
                return self.reply(400, {'message': 'file missing'})
            uid = uuid.uuid4().hex
            uploads[uid] = (form['file'].decode('utf-8'), int(form.get('sepType') or 1))
            return self.reply(200, {'uploadId': uid})
        if method == 'POST' and url.path.endswith('rest/geocode/geobatch'):
            form = multipart(self, self.body())
            uid = (form.get('uploadId') or b'').decode()
            if uid not in uploads:
                return self.reply(404, {'message': 'unknown uploadId'})
            text, sep_type = uploads[uid]
            index = int(form.get('addressIndex') or 0)
            places = gazetteer()
            lines = [l for l in text.splitlines() if l.strip()]
            sep = SEPS.get(sep_type, ',')
            rows, results = [lines[0].split(sep) + ['resultLon', 'resultLat']], []
            for line in lines[1:]:
                cols = line.split(sep)
                address = cols[index] if index < len(cols) else ''
                hit = next((places[n] for n in sorted(places, key=len, reverse=True) if n in address), None)
                rows.append(cols + list(hit or ('', '')))
                if hit:
                    results.append({'address': address, 'lon': hit[0], 'lat': hit[1]})
            bid = uuid.uuid4().hex
            batches[bid] = '\n'.join('\t'.join(r) for r in rows) + '\n'
            return self.reply(200, {'batchId': bid, 'batchList': {'results': results}})
        if method == 'GET' and url.path.endswith('rest/geocode/batchSave'):
            bid = query.get('batchId')
            if bid not in batches:
                return self.reply(404, {'message': 'unknown batchId'})
            return self.reply(200, batches[bid], 'text/plain;charset=UTF-8')
        # storage service: a download link starts a task, whose status is then polled
        if method == 'GET' and len(parts) == 2 and parts[0] == 'downloadService' and parts[1] in DOWNLOADS:
            missing = [k for k in DOWNLOADS[parts[1]] if not query.get(k)]
            if missing:
                return self.reply(400, {'message': 'missing ' + ','.join(missing)})
            tid = uuid.uuid4().hex
            tasks[tid] = {'taskId': tid, 'status': 2, 'message': 'finished', 'download': parts[1], 'params': query}
            return self.reply(200, {'taskId': tid})
        if method == 'GET' and url.path.endswith('logManage/fileDataStatus'):
            task = tasks.get(query.get('taskId'))
            return self.reply(200, task or {'taskId': query.get('taskId'), 'status': -1, 'message': 'unknown task'})
        # SMS gateway: answers the status code the client parses (0 = sent)
        if method == 'POST' and parts == ['sms']:
            form = {k: v[0] for k, v in parse_qs(self.body().decode('utf-8')).items()}
            if not form.get('dests'):
                return self.reply(200, '<usp><result>3304</result></usp>', 'text/xml')
            if not form.get('message'):
                return self.reply(200, '<usp><result>3305</result></usp>', 'text/xml')
            messages.append(form)
            return self.reply(200, '<usp><result>0</result></usp>', 'text/xml')
        if method == 'GET' and parts == ['sms']:
            return self.reply(200, messages)
        self.reply(404, {'message': 'not found: ' + url.path})

    def do_GET(self):
        self.route('GET')

    def do_POST(self):
        self.route('POST')


def serve(ports=(18080, 18090, 18091, 18092)):
    """Starts one server per port (map server, geocoder, storage, SMS) in daemon threads."""
    servers = [ThreadingHTTPServer(('127.0.0.1', p), Handler) for p in ports]
    for s in servers:
        threading.Thread(target=s.serve_forever, daemon=True).start()
    return servers


if __name__ == '__main__':
    serve()
    threading.Event().wait()
